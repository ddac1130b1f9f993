/*
 * Wraps an activity-detail callback so that any outcome (failure, JS action or web close) first
 * clears the SDK's activity-detail-in-progress flag and then forwards the call unchanged. The flag
 * is cleared even when no delegate was given.
 */
package com.wellevia.global.core.decorator;

import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.manager.SdkManager;

public class ActivityDetailCallbackDecorator implements IGlobalSdkAPICallback.IGetActivityDetailCallback {
    private IGlobalSdkAPICallback.IGetActivityDetailCallback delegate;

    public ActivityDetailCallbackDecorator(IGlobalSdkAPICallback.IGetActivityDetailCallback delegate) {
        this.delegate = delegate;
    }

    /**
     * This runs before the delegate is called, so a new detail request made from inside the
     * delegate is not blocked by a stale flag.
     */
    private void resetDetailState() {
        SdkManager.getInstance().setActivityDetailInProgress(false);
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        resetDetailState();
        if (delegate != null) {
            delegate.onFail(errorCode, errorMsg);
        }
    }

    @Override
    public void onJsAction(String content) {
        resetDetailState();
        if (delegate != null) {
            delegate.onJsAction(content);
        }
    }

    @Override
    public void onWebClose() {
        resetDetailState();
        if (delegate != null) {
            delegate.onWebClose();
        }
    }
}
