// Stand-in for the sign-in library's entry class; the SDK check only looks it up by name.
package com.nhn.android.naverlogin;

public class OAuthLogin {
}
