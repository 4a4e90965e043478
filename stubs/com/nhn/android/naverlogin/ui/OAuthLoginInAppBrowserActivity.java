// Stand-in for the sign-in library's in-app browser activity; the SDK check looks it up in the
// manifest.
package com.nhn.android.naverlogin.ui;

import android.app.Activity;

public class OAuthLoginInAppBrowserActivity extends Activity {
}
