/*
 * Holds one static flag that is global to the process, read and written from anywhere without any
 * ordering.
 */
package com.naver.glink.android.sdk;

/**
 * SDK-wide switches.
 */
public class SdkContext {

    /**
     * Java's default of false applies until the setter runs, so the viewer pages through fragments
     * unless this is switched on.
     */
    private static boolean photoViewEnabled;

    // On: the image viewer pages through views; off: through fragments
    public static boolean isPhotoViewEnabled() {
        return photoViewEnabled;
    }

    public static void setPhotoViewEnabled(boolean enabled) {
        photoViewEnabled = enabled;
    }
}
