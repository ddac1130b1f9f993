/*
 * Holds one eagerly created singleton whose init is an empty hook, so calling it any number of
 * times, in any order or with any context, changes nothing.
 */
package com.wellevia.global.core.web.manager;

import android.content.Context;

/**
 * Called with the application context when the web activities start; no part of them reads it
 * back, so nothing is kept here.
 */
public class AppContextManager {
    private static final AppContextManager sInstance = new AppContextManager();

    public static AppContextManager getInstance() {
        return sInstance;
    }

    public void init(Context appContext) {
    }
}
