package com.wellevia.global.core.moudle.activitysdk.processor;

import android.content.Context;

import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.web.callback.ResultCallBack;

import java.lang.reflect.Type;

/**
 * 第三方登陆完成
 */
public class ThirdLoginActionProcessor extends BaseActionProcessor<Object> {

    @Override
    protected void handleAction(Context context, Object o, ResultCallBack receivedCallback) {
        LogUtils.logInfo(getTag() + "ThirdLoginActionProcessor = " + o);
        //这里处理js返回的数据
        receivedCallback.onResult(o.toString());
    }

    @Override
    protected String getTag() {
        return "--ThirdLoginActionProcessor--";
    }
    @Override
    protected Type getDataType() {
        return null;
    }
}
