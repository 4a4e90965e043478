/*
 * Keeps the SDK's process-wide state in static fields. The package-private a(Activity, int, int)
 * overwrites the activity and both ids; k, d and b read them back. Before the first call the
 * activity is null and both ids are 0, so both init checks on the state are false and b() is
 * false. Nothing ever clears this state.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * The SDK's running state: the activity it runs on and how it was initialised.
 */
public class c {

    private static Activity a;

    /**
     * A single instance that is changed in place, so a reference taken from d() sees every later
     * init.
     */
    private static final a b = new a();

    /**
     * Init state. The SDK is initialised in one of two ways, each with its own id.
     */
    public static class a {

        private int a;

        private int b;

        // Initialised the first way
        public boolean d() {
            // Any id that is 0 or negative counts as off. For example, init(activity, 3, 0) makes
            // d() true and e() false.
            return a > 0;
        }

        // Initialised the second way
        public boolean e() {
            return b > 0;
        }
    }

    /**
     * Package-private: code outside this package reaches it only through Glink.init.
     */
    static void a(Activity activity, int firstId, int secondId) {
        a = activity;
        b.a = firstId;
        b.b = secondId;
    }

    public static Activity k() {
        return a;
    }

    // True when the SDK's activity is in landscape
    public static boolean b() {
        // The null check gives false before any init, where it would otherwise throw.
        return a != null && a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static a d() {
        return b;
    }
}
