// Stand-in for the game engine's player class (the engine is not part of this project): it keeps
// the activity the plugin runs on and records each message the plugin sends to the game.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Every message the game received, in order, as "gameObject.method: message". */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        // Prints and records instead of delivering to the engine's game objects.
        System.out.println(line);
        messages.add(line);
    }
}
