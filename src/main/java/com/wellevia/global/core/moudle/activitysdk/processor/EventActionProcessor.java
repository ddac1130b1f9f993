/*
 * Handles the sdkTrackEvent action. It has the same shape as the trackEventAD handler but forwards
 * the event name and info map to GlobalSDKUIPlatform.sdkTrackEvent, replying 0, or -1 when the
 * name is missing.
 */
package com.wellevia.global.core.moudle.activitysdk.processor;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.GlobalSDKUIPlatform;
import com.wellevia.global.core.bean.js_bean.JsActionBean;
import com.wellevia.global.core.bean.js_bean.JsEventParam;
import com.wellevia.global.core.moudle.activitysdk.ActivitySdkManager;
import com.wellevia.global.core.web.callback.ResultCallBack;

import java.lang.reflect.Type;
import java.util.HashMap;

public class EventActionProcessor extends BaseActionProcessor<JsEventParam>{
    @Override
    protected Type getDataType() {
        // Describes the whole action envelope, JsActionBean wrapping JsEventParam, not the
        // parameter alone.
        return new TypeToken<JsActionBean<JsEventParam>>() {}.getType();
    }

    @Override
    protected void handleAction(Context context, JsEventParam jsEventParam, ResultCallBack resultCallBack) {
        String eventName = jsEventParam.getEventName();
        // A null or empty event name stops here with -1, and nothing is tracked.
        if (TextUtils.isEmpty(eventName)) {
            LogUtils.e("-EventActionProcessor-eventName is empty");
            resultCallBack.onResult(ActivitySdkManager.createJsResultJson(-1, "参数错误"));
            return;
        }

        // The info map is copied into a new HashMap first. The reply does not wait for any
        // tracking result.
        GlobalSDKUIPlatform.getInstance().sdkTrackEvent(context, eventName, new HashMap<>(jsEventParam.getInfo()));
        resultCallBack.onResult(ActivitySdkManager.createJsResultJson(0, "success"));
    }

    @Override
    protected String getTag() {
        return "-EventActionProcessor-";
    }
}
