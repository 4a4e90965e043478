/*
 * Runs the game's whole native side once on Robolectric and prints what comes out. It builds the
 * game activity and registers a Play services package, so that token registration will start. Then
 * it runs the hdpath queries, the token registration service and a push delivered to
 * MyGcmListenerService, and reads the notification that the push posts. Next it initialises the
 * SDK and uses its calls, and last it opens the image viewer over two PNG files written for the
 * run. All steps share the one activity. Glink.init must come before the SDK calls so that the SDK
 * state in c holds this activity and its ids.
 */
package com.lanrotor.heroassassin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.a.g;
import com.naver.glink.android.sdk.a.o;
import com.naver.glink.android.sdk.ui.widget.imageviewer.ImageViewerDialog;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The host's part, on Robolectric: Android starts the game's activity and the services, the game
 * calls the plugin and the SDK, and the push service delivers a message.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it is fully running
        // before any plugin call reaches for it.
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Registration starts only when this package is known to the package manager;
        // registrationNeedsPlayServicesAndANetwork shows that nothing is started without it.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);

        hdpath path = new hdpath();
        path.GetExternalPath();
        // The game's own package can be launched and the second name is not installed, so the two
        // calls report true and then false.
        path.GetPackageInstalled(activity.getPackageName());
        path.GetPackageInstalled("com.example.notinstalled");
        path.GetCountry();

        // Robolectric records services started through the activity without running them, so the
        // recorded intent is taken and run by hand.
        new gcm().registToken();
        Intent registration = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        // The IntentService does its work on its own looper and posts back to the main one, so
        // both must be drained before the token reaches the game.
        idleAllLoopers();

        // "sound" must parse as a number; whether it plays also depends on the hour of the default
        // time zone, which this run leaves as it is.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234567890")
                .putExtra("title", "Daily reward")
                .putExtra("alert", "Your reward is waiting.")
                .putExtra("sound", "1");
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
        // The push is expected to be posted under id 0; if nothing was posted this is null and the
        // print below fails.
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getString(Notification.EXTRA_TEXT));

        // firstId 1 is positive, so the SDK counts as set up the first way; secondId 0 leaves the
        // second way off.
        Glink.init(activity, 1, 0);
        System.out.println("SDK usable: " + o.a(activity));
        g.b(activity, "sword");
        // The comma inside this query is expected back intact in the printed history, not split
        // into two entries.
        g.b(activity, "shield, gold");
        System.out.println("search history: " + g.b(activity));

        List<String> images = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File image = new File(activity.getCacheDir(), "image" + i + ".png");
            // Widths of 40 and 60 pixels make the two files differ; each is written into the
            // activity's cache directory.
            ImageIO.write(new BufferedImage(40 + i * 20, 30, BufferedImage.TYPE_INT_RGB), "png", image);
            images.add(image.getPath());
        }
        // Start index 1 opens on the second image, so the title is expected to read "2/2".
        ImageViewerDialog viewer = ImageViewerDialog.newInstance(1, images);
        viewer.show(activity.getFragmentManager(), "viewer");
        // The dialog's view exists only after its fragment transaction runs on the main looper, so
        // getView() is null until this point.
        idleAllLoopers();
        System.out.println("viewer title: " + ((TextView) viewer.getView().findViewById(com.naver.glink.android.sdk.R.id.full_image_title)).getText());
    }

    private static void idleAllLoopers() {
        // Background loopers are drained before the main one, so anything they post to the main
        // thread is already queued when it runs.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
