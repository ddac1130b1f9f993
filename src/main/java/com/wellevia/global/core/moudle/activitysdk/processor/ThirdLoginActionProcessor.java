/*
 * Handles the page's report that a third-party login finished by sending its data straight back
 * through the callback.
 */
package com.wellevia.global.core.moudle.activitysdk.processor;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.bean.js_bean.JsActionBean;
import com.wellevia.global.core.web.callback.ResultCallBack;

import java.lang.reflect.Type;

/**
 * 第三方登陆完成
 */
public class ThirdLoginActionProcessor extends BaseActionProcessor<Object> {

    @Override
    protected void handleAction(Context context, Object data, ResultCallBack receivedCallback) {
        LogUtils.log(getTag() + "ThirdLoginActionProcessor = " + data);
        //这里处理js返回的数据
        receivedCallback.onResult(data.toString());
    }

    @Override
    protected String getTag() {
        return "--ThirdLoginActionProcessor--";
    }
    @Override
    protected Type getDataType() {
        // Data is parsed as a Gson JsonObject, so toString in handleAction yields its JSON text;
        // for example {"a":1} is returned as {"a":1}.
        return new TypeToken<JsActionBean<JsonObject>>() {}.getType();
    }
}
