package com.lanrotor.heroassassin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.unity3d.player.UnityPlayer;

public class MyInstanceIDListenerService extends InstanceIDListenerService
{

	/**
	 * Called if the InstanceID token is updated.
	 */
	// [START refresh_token]
	@Override
	public void onTokenRefresh()
	{
		// Fetch the updated token again through the registration service.
		Activity activity = UnityPlayer.currentActivity;
		Intent intent = new Intent(activity, RegistrationIntentService.class);
		startService(intent);
		
	}
	// [END refresh_token]
}
