/*
 * Returns UnityPlayer's static current activity as read at call time, so callers get whichever
 * activity it holds at that moment.
 */
package com.zeus.zeusnativedownloader;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class ContextUtil {
    /**
     * The game's activity, as the engine keeps it.
     */
    public static Activity GetContext() {
        return UnityPlayer.currentActivity;
    }
}
