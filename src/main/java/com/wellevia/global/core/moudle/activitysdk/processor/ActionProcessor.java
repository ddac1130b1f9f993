/*
 * Contract for handlers of actions sent as JSON from an activity web page; each gets the page
 * context, the raw JSON and a callback that takes the JSON reply.
 */
package com.wellevia.global.core.moudle.activitysdk.processor;

import android.content.Context;

import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.web.callback.ResultCallBack;

public interface ActionProcessor {
    //Default processor.
    ActionProcessor defaultProcessor = ((context, jsonStr, receivedCallback) ->{
        IGlobalSdkAPICallback.IGetActivityDetailCallback detailCallback = SdkManager.getInstance().getActivityDetailCallback();
        if (detailCallback != null) {
            LogUtils.log("IProcessor Default processAction : detailCallback.onJsAction");
            detailCallback.onJsAction(jsonStr);
        }
    });

    void processAction(Context context, String jsonStr, ResultCallBack receivedCallback);
}
