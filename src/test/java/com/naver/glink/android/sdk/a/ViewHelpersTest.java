/*
 * Checks the click listener j and the layout helpers of n on an hdpi screen. At hdpi the density
 * is 1.5, so 10 dp becomes 15 px and 20 dp becomes 30 px. @Before runs Glink.init first, so the
 * SDK state in c holds this activity; the dp helpers are called without any context. The click
 * test drives Robolectric's clock by hand to land exactly on the one-second bound.
 */
package com.naver.glink.android.sdk.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

/**
 * The hdpi qualifier fixes the density at 1.5 for every conversion checked here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class ViewHelpersTest {

    private Activity activity;
    private int clicks;

    @Before
    public void startSdk() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Glink.init(activity, 1, 0);
    }

    @Test
    public void clickWithinASecondOfTheLastIsDropped() {
        j listener = new j() {
            @Override
            public void a(View v) {
                clicks++;
                // The exception is expected to stay inside onClick; if it escaped, the test would
                // fail at the onClick call.
                throw new IllegalStateException("swallowed");
            }
        };
        View view = new View(activity);
        // Moves the clock well away from its start, so the first click is not taken as too soon.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        listener.onClick(view);
        // 999 ms after the first click the second one is dropped; one more millisecond, making
        // 1000, lets the third through.
        ShadowSystemClock.advanceBy(Duration.ofMillis(999));
        listener.onClick(view);
        assertEquals(1, clicks);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        listener.onClick(view);
        assertEquals(2, clicks);
    }

    @Test
    public void dpToPxOnTheSdkActivity() {
        assertEquals(15, n.a(10f));
        // In portrait the second value is used: 20 dp × 1.5 = 30.
        assertEquals(30, n.a(10f, 20f));
    }

    @Test
    @Config(qualifiers = "+land")
    public void landscapeTakesTheCommonValue() {
        assertEquals(15, n.a(10f, 20f));
    }

    @Test
    public void spacerTakesHeightAndBackground() {
        LinearLayout parent = new LinearLayout(activity);
        View spacer = n.a(activity, parent, 40, R.color.viewer_bg);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, spacer.getLayoutParams().width);
        // The height of 40 is expected as given, with no scaling; width fills the parent.
        assertEquals(40, spacer.getLayoutParams().height);
        assertEquals(activity.getColor(R.color.viewer_bg), ((ColorDrawable) spacer.getBackground()).getColor());

        View kept = n.a(activity, parent, -1, R.color.viewer_bg);
        // -1 gives 12 at hdpi rather than keeping a size.
        assertEquals(12, kept.getLayoutParams().height);
    }

    @Test
    public void minusOneKeepsSizesAndMargins() {
        View view = new View(activity);
        view.setLayoutParams(new LinearLayout.LayoutParams(10, 20));
        // -1 leaves the width of 10 untouched and only the height changes.
        n.a(view, -1, 30);
        assertEquals(10, view.getLayoutParams().width);
        assertEquals(30, view.getLayoutParams().height);

        LinearLayout.LayoutParams linear = (LinearLayout.LayoutParams) view.getLayoutParams();
        linear.setMargins(1, 2, 3, 4);
        // Margins passed as -1 keep their old values: (1, 2, 3, 4) becomes (5, 2, 7, 4).
        n.a(view, 5, -1, 7, -1);
        assertEquals(Arrays.asList(5, 2, 7, 4), Arrays.asList(linear.leftMargin, linear.topMargin, linear.rightMargin, linear.bottomMargin));

        RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(10, 20);
        view.setLayoutParams(relative);
        n.a(view, -1, 6, -1, 8);
        // New RelativeLayout params start with zero margins, so the -1 sides stay 0.
        assertEquals(Arrays.asList(0, 6, 0, 8), Arrays.asList(relative.leftMargin, relative.topMargin, relative.rightMargin, relative.bottomMargin));

        FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(10, 20);
        view.setLayoutParams(frame);
        n.a(view, 5, 6, 7, 8);
        // With FrameLayout params the margins are expected to stay unchanged.
        assertEquals(0, frame.leftMargin);
    }

    @Test
    public void relativeLayoutRules() {
        View view = new View(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(10, 20);
        view.setLayoutParams(params);
        n.a(view, Arrays.asList(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.ALIGN_PARENT_TOP));
        // The rules go into the existing params object rather than a replacement, each set to
        // RelativeLayout.TRUE.
        assertSame(params, view.getLayoutParams());
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
    }
}
