/*
 * Tracks whether the app has any started activity by counting activity starts minus stops in a
 * shared atomic counter. A count of zero is treated as background, so isInBackground is true
 * before any activity starts. When the last started activity stops, the SDK's login-in-progress
 * flag is cleared. Registration should happen before any activity starts, since an activity
 * started earlier would be decremented on stop without having been counted.
 */
package com.wellevia.global.core.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.wellevia.global.base.utils.LogUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class LifeCycleCallbackManager {

    /**
     * Atomic because the lifecycle callbacks update it while isInBackground may read it from other
     * threads.
     */
    private final AtomicInteger activeCount = new AtomicInteger(0);

    public boolean isInBackground() {
        return activeCount.get() == 0;
    }
    private static class InstanceHolder {
        private static LifeCycleCallbackManager instance = new LifeCycleCallbackManager();
    }

    public static LifeCycleCallbackManager getInstance() {
        return LifeCycleCallbackManager.InstanceHolder.instance;
    }
    /**
     * Each call adds another listener, and every listener updates this same counter.
     */
    public void registerLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {
                LogUtils.d(
                        "---LifeCycleCallbackManager---onActivityStarted:" + activity.getComponentName()
                                .getClassName());
                activeCount.getAndIncrement();
            }

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {
                LogUtils.d(
                        "---LifeCycleCallbackManager---onActivityStopped:" + activity.getComponentName()
                                .getClassName());
                // Decrementing before the check means that stopping the only started activity
                // brings the count from 1 to 0, which then clears the login flag.
                activeCount.getAndDecrement();
                if (isInBackground()) {
                    SdkManager.getInstance().setLoginInProgress(false);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }
}
