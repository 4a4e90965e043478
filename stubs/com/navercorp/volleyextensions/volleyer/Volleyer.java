// Stand-in for the SDK maker's request library; the SDK check only looks it up by name.
package com.navercorp.volleyextensions.volleyer;

public class Volleyer {
}
