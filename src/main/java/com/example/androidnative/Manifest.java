/*
 * Holds the push message permission string in this package's Manifest.permission class.
 */
package com.example.androidnative;

public final class Manifest
{

	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.example.heroassassin.permission.C2D_MESSAGE";
	};
}
