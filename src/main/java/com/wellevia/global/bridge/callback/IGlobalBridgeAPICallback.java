/*
 * Listener shapes for view resizes and back presses, held in InternalCache.
 */
package com.wellevia.global.bridge.callback;

public interface IGlobalBridgeAPICallback {

    interface IOnUnityPlayerResize {

        void onResize(int width, int height);
    }

    interface IOnBackPressed {
        void onBackPressed();
    }

}
