/*
 * Checks the game-side plugin on Robolectric by reading the messages it sends to the game from
 * UnityPlayer.messages. The token tests run gcm, RegistrationIntentService and
 * MyInstanceIDListenerService; the push tests run MyGcmListenerService; the device tests run
 * hdpath. Before each test the static message list is cleared and a fresh game activity is built.
 * After each test the default time zone that setHour changes is put back. Robolectric records
 * started services without running them, so every service is built and started by hand, and then
 * its loopers are drained.
 */
package com.lanrotor.heroassassin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    /**
     * JUnit makes a new instance for every test, so this captures the zone as it was before that
     * test's setHour.
     */
    private final TimeZone defaultTimeZone = TimeZone.getDefault();
    private Activity activity;

    @Before
    public void startGame() {
        // The list is static and would otherwise still hold messages from earlier tests, which
        // would break the exact size and equality checks.
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(defaultTimeZone);
    }

    /** Android runs the started IntentService on its own thread, which posts back to the UI. */
    private void runRegistration(Intent intent) {
        // Flags 0 and start id 1, as for a first start of the service.
        Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1);
        // The service's worker looper must run before the main one, which then delivers what the
        // worker posted back.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registTokenSendsTheTokenToTheGame() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Without this package registToken starts nothing, as the next test shows.
        shadowOf(activity.getPackageManager()).installPackage(playServices);

        new gcm().registToken();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        runRegistration(started);

        assertEquals(1, UnityPlayer.messages.size());
        // Exactly one message, made of the callback name and a token that has no whitespace.
        assertTrue(UnityPlayer.messages.get(0).matches("NativeManager\\.GcmTokenCallback: \\S+"));
    }

    @Test
    public void registrationNeedsPlayServicesAndANetwork() {
        new gcm().registToken();
        // No Play services package has been installed here, so no service was started.
        assertNull(shadowOf(activity).getNextStartedService());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the service is run directly and still sends nothing to the game.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        runRegistration(new Intent(activity, RegistrationIntentService.class));
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    private static Intent refreshToken() {
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        // The listener runs on the application rather than the activity, so the service it starts
        // is recorded on the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void tokenRefreshStartsRegistrationAgain() {
        Intent started = refreshToken();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        // The game is not running: registration still runs, and nothing is sent to the game.
        UnityPlayer.currentActivity = null;
        started = refreshToken();
        // The refresh still starts registration when no game activity is set.
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        runRegistration(started);
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    /** Sets the default time zone so that it is now the given hour there. */
    private static void setHour(int hour) {
        // Example: at 15:00 UTC, asking for hour 23 gives 8, so the zone is GMT+08:00. At 22:00
        // UTC, asking for hour 9 gives -13, which wraps to +11, so the zone is GMT+11:00.
        int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        if (offset > 12) {
            offset -= 24;
        } else if (offset < -12) {
            offset += 24;
        }
        // %+03d always prints a sign and two digits, so -5 becomes "GMT-05:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private Notification push(Bundle data) {
        // The RECEIVE action and a sender in "from" are what the listener service reads, together
        // with the extras given.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234").putExtras(data);
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts under id 0, so only the newest push is checked.
        return shadowOf(manager).getNotification(0);
    }

    private static Bundle message(String... keysAndValues) {
        Bundle data = new Bundle();
        // Arguments are read in key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException when it reaches the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    @Test
    public void pushMessageIsShownAndRewardsTheGame() {
        // Noon lies inside the hours when sound and vibration are allowed.
        setHour(12);
        Notification notification = push(message("title", "Reward", "alert", "Come back", "sound", "1"));

        assertEquals("Reward", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.pushicon, notification.icon);
        assertNotNull(notification.sound);
        // The message has no "vibrate" key, so no vibration pattern is set even in allowed hours.
        assertNull(notification.vibrate);
        // Tapping the notification is expected to open the game activity.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), opened.getComponent().getClassName());
        // Showing the push also sends exactly one reward message to the game, with an empty
        // argument.
        assertEquals(Arrays.asList("NativeManager.TodayRewardOn: "), UnityPlayer.messages);
    }

    @Test
    public void notificationBundleGivesTitleAndBody() {
        setHour(12);
        Bundle data = message("title", "outer", "alert", "outer alert", "vibrate", "2");
        // The nested bundle's title and "body" are expected to win over the outer title and alert.
        data.putBundle("notification", message("title", "Inner", "body", "Inner body"));
        Notification notification = push(data);

        assertEquals("Inner", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Inner body", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNull(notification.sound);
        // "vibrate" of "2" is expected to give a pattern whose second entry is 1000 ms; no "sound"
        // key gives no sound.
        assertEquals(1000, notification.vibrate[1]);
    }

    @Test
    public void soundAndVibrationOnlyFromNineToTwentyTwo() {
        // 23:00 falls outside the allowed hours, so both are dropped; 9:00 is the first hour
        // inside them.
        setHour(23);
        Notification notification = push(message("title", "t", "alert", "a", "sound", "1", "vibrate", "1"));
        assertNull(notification.sound);
        assertNull(notification.vibrate);

        setHour(9);
        notification = push(message("title", "t", "alert", "a", "sound", "1", "vibrate", "1"));
        assertNotNull(notification.sound);
        assertNotNull(notification.vibrate);
    }

    @Test
    public void nonNumericSoundShowsNothing() {
        // The parse failure escapes startCommand before any notification is posted or any message
        // is sent, as the two checks below confirm.
        assertThrows(NumberFormatException.class, () -> push(message("title", "t", "alert", "a", "sound", "loud")));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void externalPathGoesToPathCallback() {
        new hdpath().GetExternalPath();
        // The message carries the app's external files directory with no subdirectory.
        assertEquals(Arrays.asList("NativeManager.PathCallback: " + activity.getExternalFilesDir(null).getPath()),
                UnityPlayer.messages);
    }

    @Test
    public void packageCountsAsInstalledByItsLaunchIntent() {
        // The app's own package has a launch intent under Robolectric, while the second package
        // name is unknown.
        new hdpath().GetPackageInstalled(activity.getPackageName());
        new hdpath().GetPackageInstalled("com.example.notinstalled");
        assertEquals(Arrays.asList("NativeManager.GetInstalled: true", "NativeManager.GetInstalled: false"),
                UnityPlayer.messages);
    }

    @Test
    public void countryGoesToGetCountryCode() {
        new hdpath().GetCountry();
        // Robolectric's default locale is en-US, so the country is expected to be "US".
        assertEquals(Arrays.asList("NativeManager.GetCountryCode: US"), UnityPlayer.messages);
    }
}
