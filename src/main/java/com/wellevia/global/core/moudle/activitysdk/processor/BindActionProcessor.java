/*
 * Starts platform binding and parks the page's callback in a static field. notifyPendingSuccess
 * later answers that callback once with 0 and success, then clears it.
 */
package com.wellevia.global.core.moudle.activitysdk.processor;

import android.content.Context;

import com.wellevia.global.core.moudle.activitysdk.ActivitySdkManager;
import com.wellevia.global.core.platform.core.PlatformHelper;
import com.wellevia.global.core.web.callback.ResultCallBack;

import java.lang.reflect.Type;

public class BindActionProcessor extends BaseActionProcessor<Object> {
    /**
     * Only one request is held, so a second bind before notification replaces the first callback,
     * which then never gets a reply.
     */
    private static ResultCallBack pendingCallback;

    public static void notifyPendingSuccess(){
        if (pendingCallback != null) {
            pendingCallback.onResult(ActivitySdkManager.createJsResultJson(0, "success"));
            pendingCallback = null;
        }
    }

    @Override
    protected void handleAction(Context context, Object o, ResultCallBack receivedCallback) {
        pendingCallback = receivedCallback;
        PlatformHelper.bindPlatform(context);
    }

    @Override
    protected String getTag() {
        return "---BindActionProcessor---";
    }

    @Override
    protected Type getDataType() {
        return null;
    }
}
