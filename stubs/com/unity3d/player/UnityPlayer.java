// Stand-in for the game engine's player view (the engine is not part of this project): an empty
// view that prints the command line it starts with and each message sent to the game's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        System.out.println("UnityPlayer: command line \"" + activity.getIntent().getStringExtra("unity") + "\"");
    }

    /**
     * Only prints the call; in Unity it calls the method on the named GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage: " + gameObject + "." + method + "(\"" + message + "\")");
    }

    public void configurationChanged(Configuration newConfig) {
    }
}
