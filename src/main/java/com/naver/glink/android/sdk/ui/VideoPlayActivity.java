package com.naver.glink.android.sdk.ui;

import android.app.Activity;

/**
 * Video player screen; the SDK requires it in the app's manifest.
 */
public class VideoPlayActivity extends Activity {
}
