/*
 * Decides whether the SDK can run and caches the answer for the process. The check runs four steps
 * in order: required library classes, permissions (only logged), declared activities, then
 * initialization state. The first step that throws ends the check; its message is logged with
 * usage guides and false is cached. A null context or an unsupported OS version returns false
 * without touching the cache, and the OS case also shows a toast each time.
 */
package com.naver.glink.android.sdk.a;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.login.neoid.NeoIdInAppBrowserActivity;
import com.naver.glink.android.sdk.ui.VideoPlayActivity;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;
import com.nhn.android.naverlogin.ui.OAuthLoginInAppBrowserActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Checks once whether the SDK can be used.
 */
public class o {

    /**
     * The class name is used as the log tag.
     */
    private static final String a = o.class.getName();

    // Cached result of the check
    private static Boolean b;

    // Required class and library name
    private static final String[][] c = {
            {"com.google.gson.Gson", "gson"},
            {"com.bumptech.glide.Glide", "glide"},
            {"com.android.volley.Network", "volly"},
            {"com.squareup.otto.Bus", "otto"},
            {"com.navercorp.volleyextensions.volleyer.Volleyer", "Naver volleyer"},
            {"com.nhn.android.naverlogin.OAuthLogin", "Naver Id Login"},
    };

    /**
     * The permissions that b(Context) checks.
     */
    private static final List<String> d = Arrays.asList(
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    );

    private static void a() {
        // i is declared outside the loop so the catch can name the library at the failing index:
        // if the first class loads and the second does not, i is 1 and the message names "glide".
        // Only the first missing library is reported.
        int i = 0;
        try {
            for (; i < c.length; ++i) {
                Class.forName(c[i][0]);
            }
        } catch (ClassNotFoundException e) {
            String library = c[i][1];
            throw new IllegalStateException(String.format("library '%s' is not found. you must add library '%s' for use NAVER CAFE SDK", library, library));
        }
    }

    private static void b() {
        // Throws only when both c.d().d() and c.d().e() are false, so the check passes if either
        // is true.
        if (!com.naver.glink.android.sdk.c.d().d() && !com.naver.glink.android.sdk.c.d().e()) {
            throw new IllegalStateException("plug sdk 초기화를 해야 합니다.");
        }
    }

    // Missing permissions are only logged
    private static void b(Context context) {
        for (String permission : d) {
            if (!Glink.checkPermission(context, permission)) {
                Log.e(a, permission + " 권한이 없습니다.");
            }
        }
    }

    // Throws if one of the activities is not declared in the manifest
    private static void c(Context context) {
        List<Class<? extends Activity>> activities = Arrays.asList(
                OAuthLoginActivity.class,
                OAuthLoginInAppBrowserActivity.class,
                NeoIdInAppBrowserActivity.class,
                VideoPlayActivity.class
        );

        PackageManager packageManager = context.getPackageManager();
        for (Class<? extends Activity> activity : activities) {
            // activityInfo stays null both when the package manager is null and when the lookup
            // fails, so either case throws, for the first missing activity in list order.
            ActivityInfo activityInfo = null;
            if (packageManager != null) {
                ComponentName componentName = new ComponentName(context, activity);
                try {
                    activityInfo = packageManager.getActivityInfo(componentName, PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException ignore) {
                }
            }
            if (activityInfo == null) {
                throw new IllegalStateException(activity.getName() + " 설정이 없습니다.");
            }
        }
    }


    public static boolean a(Context context) {
        if (context == null) return false;

        if (!Glink.isSupportAndroidVersion()) {
            Toast.makeText(context, context.getString(R.string.not_supported_os_version), Toast.LENGTH_LONG).show();
            return false;
        } else {
            // Once b is set the steps never run again, and later calls return the cached value
            // whatever has changed since.
            if (b == null) {
                try {
                    a();
                    b(context);
                    c(context);
                    b();
                    b = true;
                } catch (Exception e) {
                    // Any exception, not only IllegalStateException, marks the SDK as unusable.
                    b = false;
                    String errorMessage = e.toString()
                            + "\nusages guide links\n"
                            + "  > android: https://github.com/naver/cafe-sdk-android\n"
                            + "  > unity: https://github.com/naver/cafe-sdk-unity\n"
                            + "  > cocos2dx: https://github.com/naver/cafe-sdk-cocos2dx\n"
                            + "  > android: https://github.com/naver/cafe-sdk-unreal";
                    Log.e(a, errorMessage);
                }
            }
        }
        // b is non-null here, set by this call or an earlier one, so unboxing it does not fail.
        return b;
    }
}
