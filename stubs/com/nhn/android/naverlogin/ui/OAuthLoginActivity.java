// Stand-in for the sign-in library's login activity; the SDK check looks it up in the manifest.
package com.nhn.android.naverlogin.ui;

import android.app.Activity;

public class OAuthLoginActivity extends Activity {
}
