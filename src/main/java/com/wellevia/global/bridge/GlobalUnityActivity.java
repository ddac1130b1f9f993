package com.wellevia.global.bridge;

import android.os.Bundle;
import android.view.View;

import com.unity3d.player.UnityPlayerActivity;
import com.wellevia.global.bridge.callback.IGlobalBridgeAPICallback;
import com.wellevia.global.bridge.manager.InternalCache;
import com.wellevia.global.core.moudle.deeplink.DeepLink;

/**
 * The SDK's activity between the game's activity and the engine's: records itself for the SDK,
 * hands the link it was opened with to DeepLink, hands back presses to the bridge and reports
 * the player's size changes.
 */
public class GlobalUnityActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InternalCache.getInstance().setActivity(this);
        DeepLink.handleIncomingIntent(getIntent());
        mUnityPlayer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int height = bottom - top;
                IGlobalBridgeAPICallback.IOnUnityPlayerResize onResize =
                        InternalCache.getInstance().getOnUnityPlayerResize();
                if (onResize != null && (width != oldRight - oldLeft || height != oldBottom - oldTop)) {
                    onResize.onResize(width, height);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        IGlobalBridgeAPICallback.IOnBackPressed onBackPressed = InternalCache.getInstance().getOnBackPressed();
        if (onBackPressed != null) {
            onBackPressed.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
