/*
 * Template for processors whose payload comes wrapped in a JsActionBean. processAction parses the
 * JSON into the type each subclass supplies, answers -1 when the bean or its data is missing, and
 * otherwise passes the data on to handleAction.
 */
package com.wellevia.global.core.moudle.activitysdk.processor;

import android.content.Context;

import com.wellevia.global.base.utils.JsonUtils;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.bean.js_bean.JsActionBean;
import com.wellevia.global.core.moudle.activitysdk.ActivitySdkManager;
import com.wellevia.global.core.web.callback.ResultCallBack;

import java.lang.reflect.Type;

public abstract class BaseActionProcessor<T> implements ActionProcessor{
    @Override
    public void processAction(Context context, String jsonStr, ResultCallBack receivedCallback) {
        // A null type means the action carries no payload, so parsing is skipped and handleAction
        // gets null data; subclasses returning null must not read it.
        Type dataType = getDataType();
        if (dataType == null) {
            handleAction(context, null, receivedCallback);
            return;
        }
        // The cast is unchecked and relies on each subclass's TypeToken describing JsActionBean of
        // its own T.
        JsActionBean<T> jsActionBean = (JsActionBean<T>) JsonUtils.fromJson(jsonStr, dataType);
        if (jsActionBean == null) {
            LogUtils.e(getTag() + "jsonToObject return null");
            receivedCallback.onResult(ActivitySdkManager.createJsResultJson(-1, "参数错误"));
            return;
        }
        T data = jsActionBean.getData();
        if (data == null) {
            LogUtils.e(getTag() + "jsAction.getData() is null");
            receivedCallback.onResult(ActivitySdkManager.createJsResultJson(-1, "参数错误"));
            return;
        }
        handleAction(context, data, receivedCallback);
    }
    protected abstract void handleAction(Context context, T data, ResultCallBack receivedCallback);

    protected abstract String getTag();

    protected abstract Type getDataType();
}
