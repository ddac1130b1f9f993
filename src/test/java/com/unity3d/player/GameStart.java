package com.unity3d.player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start: Robolectric plays the Android host of a landscape phone and starts the
 * launcher activity; the engine stand-in prints what the game would receive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-xxhdpi")
public class GameStart {

    @Test
    public void start() {
        P5XUnityPlayerActivity activity = Robolectric.setupActivity(P5XUnityPlayerActivity.class);
        ShadowLooper.idleMainLooper();
        int[] size = activity.GetRealDisplaySize();
        System.out.println("GetRealDisplaySize: " + size[0] + "x" + size[1]);
    }
}
