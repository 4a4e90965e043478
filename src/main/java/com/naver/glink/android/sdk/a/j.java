package com.naver.glink.android.sdk.a;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores clicks within one second of the last handled one.
 */
public abstract class j implements View.OnClickListener {

    /**
     * Holds the elapsedRealtime of the last handled click, in milliseconds.
     */
    private long a;

    abstract public void a(View v);

    @Override
    public void onClick(View view) {
        // Clicks less than 1000 ms after the last handled one are dropped. Exceptions from a(view)
        // are logged and swallowed.
        if ((SystemClock.elapsedRealtime() - a) < 1000) {
            return;
        }
        a = SystemClock.elapsedRealtime();
        try {
            a(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
