package com.lanrotor.heroassassin;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService
{

	/**
	 * Called if the InstanceID token is updated.
	 */
	// [START refresh_token]
	@Override
	public void onTokenRefresh()
	{
		// Fetch the updated token again through the registration service. The game's activity may
		// not be running, so the service itself is the context.
		Intent intent = new Intent(this, RegistrationIntentService.class);
		startService(intent);
		
	}
	// [END refresh_token]
}
