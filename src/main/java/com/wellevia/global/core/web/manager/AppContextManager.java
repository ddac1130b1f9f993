package com.wellevia.global.core.web.manager;

import android.content.Context;

/**
 * The application context of the web activities, for the parts that outlive a page.
 */
public class AppContextManager {
    private static final AppContextManager sInstance = new AppContextManager();
    private Context mContext;

    public static AppContextManager getInstance() {
        return sInstance;
    }

    public void init(Context appContext) {
        mContext = appContext;
    }

    public Context getContext() {
        return mContext;
    }
}
