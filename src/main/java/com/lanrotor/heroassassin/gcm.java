/*
 * Entry point the game calls to start GCM registration: it checks Google Play services against
 * UnityPlayer.currentActivity and, only on SUCCESS, starts RegistrationIntentService.
 */
package com.lanrotor.heroassassin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

public class gcm
{
	private boolean checkPlayServices()
	{
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
		// Any other result returns false without a prompt to the user, so registration is simply
		// skipped.
		if (resultCode != ConnectionResult.SUCCESS)
		{

			return false;
		}
		return true;
	}

	public void registToken()
	{
		if (checkPlayServices())
		{
			Log.d("nativeplugin", "nativeplugin");
			// Start IntentService to register this application with GCM.
			Intent intent = new Intent(UnityPlayer.currentActivity, RegistrationIntentService.class);
			UnityPlayer.currentActivity.startService(intent);

		}
	}

}
