/*
 * Entry calls for the game, plus two checks on the device. init passes the activity and both ids
 * to c, which keeps them in static fields for the rest of the SDK to read. The version check and
 * the permission check stand alone and hold no state.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The SDK's entry point for the game.
 */
public class Glink {

    /**
     * Initialises the SDK on the game's activity, the first way with firstId or the second way
     * with secondId; an id that is not positive leaves that way off.
     */
    public static void init(Activity activity, int firstId, int secondId) {
        // Each call replaces the activity and ids that an earlier call stored; nothing keeps the
        // old values.
        c.a(activity, firstId, secondId);
    }

    // The image viewer needs child fragment managers, which came with Android 4.2
    public static boolean isSupportAndroidVersion() {
        // Returns true from API 17 upward. SdkCheckTest forces SDK_INT to JELLY_BEAN, API 16, to
        // get false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean checkPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also counts the app's own grants, so a permission that was
        // denied, as in SdkCheckTest, gives false.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
