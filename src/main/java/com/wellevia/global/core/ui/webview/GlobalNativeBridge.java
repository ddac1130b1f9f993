/*
 * Holds the activity it was built with in a final field.
 */
package com.wellevia.global.core.ui.webview;

import android.app.Activity;

/**
 * The native side that pages in the SDK's browser reach as window.AppBridge.
 */
public class GlobalNativeBridge {
    private final Activity mActivity;

    public GlobalNativeBridge(Activity activity) {
        mActivity = activity;
    }
}
