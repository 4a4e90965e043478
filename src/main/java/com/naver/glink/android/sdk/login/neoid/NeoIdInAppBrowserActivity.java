package com.naver.glink.android.sdk.login.neoid;

import android.app.Activity;

/**
 * In-app browser for sign-in; the SDK requires it in the app's manifest.
 */
public class NeoIdInAppBrowserActivity extends Activity {
}
