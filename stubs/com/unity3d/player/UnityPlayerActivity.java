// Stand-in for the game engine's player activity, the app's launcher activity: starting it makes
// it the activity that every plugin call runs on.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's activity also creates the player view.
        UnityPlayer.currentActivity = this;
    }
}
