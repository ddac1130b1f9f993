/*
 * Turns on cookie acceptance for the app's WebViews through the process-wide CookieManager. The
 * eager singleton keeps a flag so that only the first init call does any work.
 */
package com.wellevia.global.core.web.manager;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Sets up what all pages share, once: their cookies are kept, so a page stays signed in.
 */
public class WebInitManager {
    private static final WebInitManager sInstance = new WebInitManager();
    private boolean mInitialized;

    public static WebInitManager getInstance() {
        return sInstance;
    }

    public void init(Context appContext) {
        // Every later call returns here, because nothing ever clears the flag.
        if (mInitialized) {
            return;
        }
        CookieManager.getInstance().setAcceptCookie(true);
        mInitialized = true;
    }
}
