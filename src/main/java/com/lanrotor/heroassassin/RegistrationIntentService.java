/*
 * Fetches the GCM registration token on the IntentService worker thread and hands it to the
 * NativeManager game object's GcmTokenCallback on the Unity activity's UI thread. It is started by
 * gcm.registToken and again on every token refresh.
 */
package com.lanrotor.heroassassin;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class RegistrationIntentService extends IntentService
{

	private static final String TAG = "RegistrationIntentService";
	String token = null;

	public RegistrationIntentService()
	{
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		InstanceID instanceID = InstanceID.getInstance(this);
		try
		{
			// getToken blocks on the network; an IOException skips the callback and only prints
			// the stack trace.
			token = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			Log.d("nativeplugin", "RegistrationIntent token received");
			// If no activity is alive, nothing is sent; the game registers again when it starts.
			if (UnityPlayer.currentActivity != null)
				UnityPlayer.currentActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (token != null)
						{
							UnityPlayer.UnitySendMessage("NativeManager", "GcmTokenCallback", token);
						}
					}
				});
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
