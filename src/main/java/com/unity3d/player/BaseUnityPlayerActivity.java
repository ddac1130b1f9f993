/*
 * Adds nothing to GlobalUnityActivity; it is the base class of the game activity.
 */
package com.unity3d.player;

import com.wellevia.global.bridge.GlobalUnityActivity;

public class BaseUnityPlayerActivity extends GlobalUnityActivity {

}
