/*
 * Converts dp values to pixels using the activity from c.k(), and edits a view's layout size,
 * margins and RelativeLayout rules in place. The size and margin setters take -1 to mean "leave
 * this value as it is", which a(int, int) resolves.
 */
package com.naver.glink.android.sdk.a;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.naver.glink.android.sdk.R;

import java.util.List;

/**
 * Size and layout helpers for views.
 */
public class n {

    // dp to px
    public static int a(float dp) {
        Activity activity = com.naver.glink.android.sdk.c.k();
        // The int cast truncates: at density 1.5, 10dp gives 15px, but 0.5dp gives 0.75 and then
        // 0. With no activity the result is 0.
        return activity == null ? 0 : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    // dp to px, the first value is used when c.b() is true, the second otherwise
    public static int a(float commonDp, float portraitDp) {
        Activity activity = com.naver.glink.android.sdk.c.k();
        return activity == null ? 0 : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, com.naver.glink.android.sdk.c.b() ? commonDp : portraitDp, activity.getResources().getDisplayMetrics());
    }

    // -1 keeps the current value
    static int a(int value, int defaultValue) {
        return value == -1 ? defaultValue : value;
    }

    public static View a(Context context, ViewGroup parent, int height, @DrawableRes int resId) {
        // The spacer is inflated with attachToRoot false, so the caller must add it to parent;
        // height is in pixels.
        View spacer = LayoutInflater.from(context).inflate(R.layout.item_empty_space, parent, false);
        n.a(spacer, ViewGroup.LayoutParams.MATCH_PARENT, height);
        spacer.setBackgroundResource(resId);
        return spacer;
    }

    public static void a(View view, int width, int height) {
        // The view must already carry layout params, for example from inflation with a parent or
        // from being added to one.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = a(width, layoutParams.width);
        layoutParams.height = a(height, layoutParams.height);
        view.setLayoutParams(layoutParams);
    }

    public static void a(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only LinearLayout and RelativeLayout params get margins, and any other type is left
        // unchanged. Example: a(view, -1, 8, -1, -1) changes only the top margin, to 8.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutParams;
            lp.setMargins(a(left, lp.leftMargin), a(top, lp.topMargin), a(right, lp.rightMargin), a(bottom, lp.bottomMargin));
            view.setLayoutParams(lp);
        } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutParams;
            lp.setMargins(a(left, lp.leftMargin), a(top, lp.topMargin), a(right, lp.rightMargin), a(bottom, lp.bottomMargin));
            view.setLayoutParams(lp);
        }
    }

    public static void a(View view, List<Integer> rules) {
        // The cast needs RelativeLayout params. Each rule is added as a verb rule with TRUE, and
        // rules already set are kept.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        for (int rule : rules) {
            layoutParams.addRule(rule, RelativeLayout.TRUE);
        }
        view.setLayoutParams(layoutParams);
    }

}
