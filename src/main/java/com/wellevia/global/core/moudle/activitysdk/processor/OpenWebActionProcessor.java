/*
 * Handles the openWebURL action by opening the given URL through
 * GlobalSDKUIPlatform.openUrlByGame, then replying success at once.
 */
package com.wellevia.global.core.moudle.activitysdk.processor;

import android.app.Activity;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.wellevia.global.core.GlobalSDKUIPlatform;
import com.wellevia.global.core.bean.js_bean.JsActionBean;
import com.wellevia.global.core.bean.js_bean.JsOpenWebParam;
import com.wellevia.global.core.moudle.activitysdk.ActivitySdkManager;
import com.wellevia.global.core.web.callback.ResultCallBack;

import java.lang.reflect.Type;

public class OpenWebActionProcessor extends BaseActionProcessor<JsOpenWebParam> {
    @Override
    protected Type getDataType() {
        return new TypeToken<JsActionBean<JsOpenWebParam>>() {}.getType();
    }

    @Override
    protected void handleAction(Context context, JsOpenWebParam jsOpenWebParam, ResultCallBack resultCallback) {
        // Passes true for the navigation bar only when isNeedNavigationBar is exactly 1; 0 or any
        // other value passes false. The context is cast to Activity.
        GlobalSDKUIPlatform.getInstance().openUrlByGame((Activity) context, jsOpenWebParam.getUrl(), jsOpenWebParam.getIsNeedNavigationBar()==1);
        // Success is sent as soon as the call returns, not when the page loads or closes.
        resultCallback.onResult(ActivitySdkManager.createJsResultJson(0, "success"));
    }

    @Override
    protected String getTag() {
        return "-OpenWebActionProcessor-";
    }
}
