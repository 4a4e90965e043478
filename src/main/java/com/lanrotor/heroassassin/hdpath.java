/*
 * Answers three queries from the game, each by sending one string to the NativeManager game
 * object: the app's external files path, whether a package is installed, and the device locale's
 * country.
 */
package com.lanrotor.heroassassin;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

public class hdpath {

    public void GetExternalPath()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("NativeManager", "PathCallback", UnityPlayer.currentActivity.getExternalFilesDir(null).getPath());
            }
        });
    }

    public void GetPackageInstalled(String packageName)
    {
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        // A package counts as installed only if it has a launch intent, so an installed package
        // without a launcher activity reports "false". This reply goes out on the calling thread,
        // unlike the other two.
        if( launchIntent == null )
        {
            UnityPlayer.UnitySendMessage("NativeManager", "GetInstalled", "false");
        }
        else
        {
            UnityPlayer.UnitySendMessage("NativeManager", "GetInstalled", "true");
        }
    }

    public void GetCountry()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getCountry returns an empty string when the locale has no country.
                UnityPlayer.UnitySendMessage("NativeManager","GetCountryCode",UnityPlayer.currentActivity.getResources().getConfiguration().locale.getCountry());
            }
        });

    }

}
