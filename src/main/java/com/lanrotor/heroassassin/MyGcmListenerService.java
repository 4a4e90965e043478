/*
 * Turns each incoming GCM push message into a system notification and tells the running game about
 * it. onMessageReceived takes the title and text from a nested notification bundle or from
 * top-level keys, and sets the sound and vibrate fields from the payload. It then calls
 * sendNotification, which reads those fields when it builds the notification. After posting, a
 * TodayRewardOn message goes to the NativeManager game object if a Unity activity exists.
 */
package com.lanrotor.heroassassin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class MyGcmListenerService extends GcmListenerService
{
	
	/**
	 * Title and text persist between messages, so when the notification bundle is empty they keep
	 * the values from the previous message.
	 */
	String title;
	String message;
	boolean sound = false;
	boolean vibrate = false;

	// [START receive_message]
	@Override
	public void onMessageReceived(String from, Bundle data)
	{
		Log.d("nativeplugin", "nativeplugin : " + data);
		// Sound and vibration are off unless this message turns them on.
		sound = false;
		vibrate = false;
		if (data.containsKey("notification"))
		{
			Bundle bundle = data.getBundle("notification");

			if (!bundle.isEmpty())
			{
				title = bundle.getString("title");
				message = bundle.getString("body");
			}

		}
		else
		{
			title = data.getString("title");
			message = data.getString("alert");
		}


		if (data.containsKey("sound"))
		{
			// The payload value is parsed as an integer: "0" gives false, and any other integer
			// such as "1" or "2" gives true.
			int value = Integer.parseInt(data.getString("sound"));
			sound = value != 0;
		}
		if (data.containsKey("vibrate"))
		{
			int value = Integer.parseInt(data.getString("vibrate"));
			vibrate = value != 0;
		}
		sendNotification(title, message);


	}
	// [END receive_message]

	/**
	 * Create and show a simple notification containing the received GCM message.
	 *
	 * @param title   notification title.
	 * @param message notification text.
	 */
	private void sendNotification(String title, String message)
	{
		Log.d("nativeplugin", "SendNotification 1 ");
		Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.heroassassin");
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With request code 0 and FLAG_ONE_SHOT, this pending intent can open the game only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */,
				intent, PendingIntent.FLAG_ONE_SHOT);
		Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.pushicon)
				.setContentText(message)
				.setContentTitle(title)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);

		// Worked example: at 22:40 HOUR_OF_DAY is 22, so sound and vibration still apply; at 23:05
		// it is 23 and at 8:59 it is 8, so the notification arrives silent.
		Calendar now = Calendar.getInstance();
		Log.d("nativeplugin", "SendNotification 2 ");
		// Sound and vibration are only used between 9 and 22 o'clock.
		if (now.get(Calendar.HOUR_OF_DAY) >= 9 && now.get(Calendar.HOUR_OF_DAY) <= 22)
		{
			if (sound && vibrate)
			{
				builder.setSound(notificationSound);
				// The pattern waits 0 ms and then vibrates for 1000 ms.
				builder.setVibrate(new long[]{0, 1000});
			}
			else if (sound)
			{
				builder.setSound(notificationSound);
			}
			else if (vibrate)
			{
				builder.setVibrate(new long[]{0, 1000});
			}

		}

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Because the ID is fixed at 0, a new message replaces any notification still shown from
		// an earlier one.
		notificationManager.notify(0 /* ID of notification */, builder.build());
		
		try {
			// The game message is posted to the activity's UI thread; any exception is only
			// printed, and the notification has already been shown by then.
			if( UnityPlayer.currentActivity != null )
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						UnityPlayer.UnitySendMessage("NativeManager", "TodayRewardOn", "");
					}
				});
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
	}
}
