package com.wellevia.global.base;

import android.content.Context;

/**
 * The application context, given by the SDK's activities when they start.
 */
public class ApplicationHolder {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
