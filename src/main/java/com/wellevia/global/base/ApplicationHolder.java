package com.wellevia.global.base;

import android.content.Context;

/**
 * The application context, given by GlobalApplication when the app starts (and again by the
 * SDK's login activity).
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
