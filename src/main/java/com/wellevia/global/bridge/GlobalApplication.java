package com.wellevia.global.bridge;

import android.app.Application;

import com.wellevia.global.base.ApplicationHolder;
import com.wellevia.global.core.manager.LifeCycleCallbackManager;

/**
 * The app's Application: when the app starts, keeps its context for the SDK and lets
 * LifeCycleCallbackManager follow which activities are visible.
 */
public class GlobalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationHolder.setContext(this);
        LifeCycleCallbackManager.getInstance().registerLifecycle(this);
    }
}
