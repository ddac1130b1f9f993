/*
 * Holds one eagerly created singleton with an empty init hook, so any number of calls with any
 * context change nothing.
 */
package com.wellevia.global.core.web.manager;

import android.content.Context;

/**
 * Called when the web activities start. Each page destroys its own WebView when its view goes
 * (ActivityDialog), so nothing is kept here.
 */
public class WebViewRegistry {
    private static final WebViewRegistry sInstance = new WebViewRegistry();

    public static WebViewRegistry getInstance() {
        return sInstance;
    }

    public void init(Context appContext) {
    }
}
