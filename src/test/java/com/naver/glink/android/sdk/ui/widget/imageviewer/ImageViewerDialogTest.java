/*
 * Shows ImageViewerDialog over image files in the cache directory and checks the "position/total"
 * title, paging, top-bar toggling, the error view with retry, dismissal, and surviving recreation
 * and state restore. Both settings of SdkContext's photo-view switch are covered: pages as views
 * and pages as fragments. Glide decodes off the main thread, so waitFor polls in real time and
 * drains the main looper between polls. Pages are found by the position field of their ViewPager
 * layout params, because children are not kept in page order.
 */
package com.naver.glink.android.sdk.ui.widget.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkContext;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerDialogTest {

    // Two frames, red then blue, 2x2 pixels
    private static final String GIF = "R0lGODlhAgACAPEAAP8AAAAA/wAAAAAAACH/C05FVFNDQVBFMi4wAwEAAAAh+QQACgAAACwAAAAAAgACAAACAwQABQAh+QQACgAAACwAAAAAAgACAAACA0wSBQA7";

    private ActivityController<UnityPlayerActivity> game;
    private Activity activity;
    private final List<String> images = new ArrayList<>();
    private ImageViewerDialog viewer;
    private ViewPager pager;

    @Before
    public void startGame() throws IOException {
        // The controller is kept so that fragmentPagerViewerSurvivesRecreation can recreate the
        // activity.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = game.get();
        for (int i = 0; i < 3; i++) {
            File image = new File(activity.getCacheDir(), "image" + i + ".png");
            // Three identical 40×30 PNG files; tests may replace one entry or pass a path that
            // does not exist.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);
            images.add(image.getPath());
        }
    }

    private void show(int startIndex, List<String> paths) {
        viewer = ImageViewerDialog.newInstance(startIndex, paths);
        viewer.show(activity.getFragmentManager(), "viewer");
        // show() only queues a fragment transaction, and running the main looper creates the
        // dialog's view.
        shadowOf(Looper.getMainLooper()).idle();
        findPager();
    }

    private void findPager() {
        // After a dismissal the view is null, and the previous pager is kept.
        if (viewer.getView() != null) {
            pager = (ViewPager) viewer.getView().findViewById(R.id.full_image_pager);
        }
    }

    /** Glide decodes on its own threads and hands the result to the UI thread. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of real time; each 10 ms sleep gives Glide's threads time before the main
        // looper delivers their results.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private View page(int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // position is a package-private field of ViewPager.LayoutParams, so it is read by
            // reflection.
            if ((int) ReflectionHelpers.getField(child.getLayoutParams(), "position") == position) {
                return child;
            }
        }
        // A page that is outside the pager's offscreen range has no child view.
        throw new AssertionError("no page " + position);
    }

    private PhotoView photo(int position) {
        return (PhotoView) page(position).findViewById(R.id.full_image);
    }

    private String title() {
        return ((TextView) viewer.getView().findViewById(R.id.full_image_title)).getText().toString();
    }

    private int topBar() {
        return viewer.getView().findViewById(R.id.full_image_top_layout).getVisibility();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at (5, 5), 10 ms apart, which counts as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        // A single tap counts once no second tap follows in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
    }

    private void selectPage(int position) {
        // false turns off smooth scrolling, so the page changes at once and idling settles it.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewPagerModePagesAndTogglesTheTopBar() throws Exception {
        SdkContext.setPhotoViewEnabled(true);
        show(1, images);
        // The dialog's window is expected to fill the screen width.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, viewer.getDialog().getWindow().getAttributes().width);
        // Start index 1 gives the second of three images, shown as "2/3".
        assertEquals("2/3", title());
        waitFor(() -> photo(1).getDrawable() != null);
        // Page 0 exists as a neighbour but is not loaded until it is selected.
        assertNull(photo(0).getDrawable());

        // Page 2 was made after page 0, and page 0's load still updates page 0.
        selectPage(0);
        assertEquals("1/3", title());
        waitFor(() -> photo(0).getDrawable() != null);
        // The spinner on page 0 is hidden once its image is shown.
        assertEquals(View.GONE, page(0).findViewById(R.id.full_image_progress).getVisibility());

        // Each single tap flips the top bar, so three taps go visible, hidden, visible.
        tap(photo(0));
        assertEquals(View.VISIBLE, topBar());
        tap(photo(0));
        assertEquals(View.GONE, topBar());
        tap(photo(0));
        assertEquals(View.VISIBLE, topBar());
    }

    @Test
    public void failedLoadShowsTheErrorViewAndRetryLoads() throws Exception {
        SdkContext.setPhotoViewEnabled(true);
        // The file does not exist yet, so the first load fails.
        File missing = new File(activity.getCacheDir(), "late.png");
        show(0, Collections.singletonList(missing.getPath()));
        View errorView = page(0).findViewById(R.id.viewer_error_view);
        waitFor(() -> errorView.getVisibility() == View.VISIBLE);

        // Hiding the bar first means that seeing it again proves retry ran; the error view stays
        // while the file is still missing.
        viewer.getView().findViewById(R.id.full_image_top_layout).setVisibility(View.GONE);
        page(0).findViewById(R.id.retry).performClick();
        waitFor(() -> topBar() == View.VISIBLE);
        assertEquals(View.VISIBLE, errorView.getVisibility());

        // With the file now written, a second retry is expected to load and hide the error view.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", missing);
        page(0).findViewById(R.id.retry).performClick();
        waitFor(() -> photo(0).getDrawable() != null);
        assertEquals(View.GONE, errorView.getVisibility());
    }

    @Test
    public void closeOrNoImagesDismiss() {
        show(0, images);
        // The close button dismisses the dialog once the main looper runs the removal.
        viewer.getView().findViewById(R.id.full_image_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(viewer.isAdded());

        // A null list is expected to dismiss at once, so no dialog is ever made.
        show(0, null);
        assertFalse(viewer.isAdded());
        assertNull(viewer.getDialog());
    }

    @Test
    public void fragmentPagerModeResetsPagesLeftBehind() throws Exception {
        SdkContext.setPhotoViewEnabled(false);
        File gif = new File(activity.getCacheDir(), "anim.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(Base64.decode(GIF, Base64.DEFAULT));
        }
        // The first page now shows an animated GIF, which loads as a GifDrawable.
        images.set(0, gif.getPath());
        show(0, images);
        assertEquals("1/3", title());
        waitFor(() -> photo(0).getDrawable() instanceof GifDrawable);
        GifDrawable animation = (GifDrawable) photo(0).getDrawable();
        // Robolectric reports the dialog's window as hidden, which keeps a started GIF still.
        animation.setVisible(true, false);
        assertTrue(animation.isRunning());
        assertNull(photo(1).getDrawable());
        // Zooming page 0 makes it possible to check that leaving the page resets its scale.
        photo(0).setScale(2f);

        selectPage(1);
        assertEquals("2/3", title());
        waitFor(() -> photo(1).getDrawable() != null);
        // Moving to page 1 is expected to stop the GIF and set page 0's scale back to 1.
        assertFalse(animation.isRunning());
        assertEquals(1f, photo(0).getScale(), 0f);

        // Taps also flip the top bar when pages are fragments.
        tap(photo(1));
        assertEquals(View.VISIBLE, topBar());
        tap(photo(1));
        assertEquals(View.GONE, topBar());
    }

    @Test
    public void fragmentPagerViewerSurvivesRecreation() throws Exception {
        SdkContext.setPhotoViewEnabled(false);
        show(1, images);
        // The fragment manager of the new activity brings the dialog back under its tag, so the
        // old reference and pager are stale and are looked up again.
        game.recreate();
        viewer = (ImageViewerDialog) game.get().getFragmentManager().findFragmentByTag("viewer");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(viewer);
        findPager();
        assertEquals("2/3", title());
        waitFor(() -> photo(1).getDrawable() != null);
        // Two taps flip the bar twice and leave it GONE, its state before the taps.
        tap(photo(1));
        tap(photo(1));
        assertEquals(View.GONE, topBar());

        selectPage(0);
        // Page 0, made after recreation, still loads its image.
        waitFor(() -> photo(0).getDrawable() != null);
    }

    @Test
    public void fragmentPagerStateSurvivesSaveAndRestore() throws Exception {
        SdkContext.setPhotoViewEnabled(false);
        show(0, images);
        selectPage(1);
        selectPage(2);
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        // At page 2, with one page on each side, page 0's fragment has been removed: its saved
        // state is in "states" and only f1 and f2 are stored as live fragments.
        Bundle state = (Bundle) adapter.saveState();
        assertNotNull(state.getParcelableArray("states")[0]);
        assertTrue(state.containsKey("f1") && state.containsKey("f2") && !state.containsKey("f0"));

        Parcelable pagerState = pager.onSaveInstanceState();
        // Restoring the pager and going back to page 0 rebuilds that page from its saved state,
        // leaving two child fragments: pages 0 and 1.
        pager.onRestoreInstanceState(pagerState);
        selectPage(0);
        assertEquals("1/3", title());
        waitFor(() -> photo(0).getDrawable() != null);
        assertEquals(2, viewer.getChildFragmentManager().getFragments().size());
    }
}
