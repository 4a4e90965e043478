/*
 * Checks what o.a(activity) returns after Glink.init under different setups. The setups cover
 * which ids are given, a denied INTERNET permission, an entry of o's static table c renamed, an
 * activity removed from the package manager, and an SDK_INT that is too old. Results are read from
 * the log under o's class name or from the latest toast. The static field b of o is set to null
 * before each test, because notInitialisedIsCachedAsUnusable shows that a first result otherwise
 * still holds after a later init.
 */
package com.naver.glink.android.sdk.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.os.Build;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.VideoPlayActivity;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SdkCheckTest {

    /**
     * Log entries are filtered by o's full class name, so log() sees only what o wrote.
     */
    private static final String TAG = o.class.getName();
    private Activity activity;

    @Before
    public void startGame() {
        ReflectionHelpers.setStaticField(o.class, "b", null);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private String log() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void usableOnceInitialisedEitherWay() {
        // Only the second id is positive, yet o.a is expected to be true; a null activity is
        // expected to give false.
        Glink.init(activity, 0, 7);
        assertTrue(o.a(activity));
        assertFalse(o.a(null));
    }

    @Test
    public void notInitialisedIsCachedAsUnusable() {
        Glink.init(activity, 0, 0);
        assertFalse(o.a(activity));
        assertTrue(log().contains("plug sdk"));

        // A new init with a positive id still gives false, because the earlier result is kept.
        Glink.init(activity, 3, 0);
        assertFalse(o.a(activity));
    }

    @Test
    public void missingPermissionIsOnlyLogged() {
        // A denied INTERNET permission is only logged, so o.a stays true.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        Glink.init(activity, 3, 0);
        assertTrue(o.a(activity));
        assertTrue(log().contains(Manifest.permission.INTERNET));
    }

    @Test
    public void missingLibraryIsNamed() {
        String[][] libraries = ReflectionHelpers.getStaticField(o.class, "c");
        String[] volley = libraries[2];
        // Only the class name of the third entry is swapped for a class that does not exist; the
        // second element is kept, so the log still names the library.
        libraries[2] = new String[]{"com.android.volley.Missing", volley[1]};
        try {
            Glink.init(activity, 3, 0);
            assertFalse(o.a(activity));
            assertTrue(log().contains("library 'volly' is not found"));
        } finally {
            // The table is a static array that other tests share, so the original entry is put
            // back even when an assertion fails.
            libraries[2] = volley;
        }
    }

    @Test
    public void undeclaredActivityIsNamed() {
        // Removing VideoPlayActivity from the package manager makes it look undeclared, and the
        // log is expected to name it.
        shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity, VideoPlayActivity.class));
        Glink.init(activity, 3, 0);
        assertFalse(o.a(activity));
        assertTrue(log().contains(VideoPlayActivity.class.getName()));
    }

    @Test
    public void oldAndroidGetsAToast() {
        int sdk = Build.VERSION.SDK_INT;
        // API 16 is below the API 17 that Glink.isSupportAndroidVersion requires; SDK_INT is
        // static, so the finally block restores it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
        try {
            Glink.init(activity, 3, 0);
            assertFalse(o.a(activity));
            assertEquals(activity.getString(R.string.not_supported_os_version), ShadowToast.getTextOfLatestToast());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
