/*
 * Opens the user center in an SDK view for the activity page and answers the page through the open
 * callback: 0 with success when it opens, -1 with failure when it does not. closeActivityPage is a
 * static helper that delegates to ActivitySdkManager.closeActivitySdk.
 */
package com.wellevia.global.core.moudle.activitysdk.processor;

import android.content.Context;

import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.GlobalSDKUIPlatform;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.moudle.activitysdk.ActivitySdkManager;
import com.wellevia.global.core.web.callback.ResultCallBack;

import java.lang.reflect.Type;

/**
 * 描述: 打开个人中心
 */
public class OpenCenterActionProcessor extends BaseActionProcessor<Object> {

    public static void closeActivityPage(){
        ActivitySdkManager.closeActivitySdk();
    }
    @Override
    protected void handleAction(Context context, Object o, ResultCallBack receivedCallback) {
        // No result is sent here; the page waits until the user center reports success or failure
        // through the callback below.
        GlobalSDKUIPlatform.getInstance().openUserCenterBySdkView(context,
                new IGlobalSdkAPICallback.IOpenUserCenterCallback() {
                    @Override
                    public void onOpenSuccess() {
                        LogUtils.log(getTag() + "processAction onOpenSuccess");
                        receivedCallback.onResult(ActivitySdkManager.createJsResultJson(0, "success"));
                    }

                    @Override
                    public void onOpenFail() {
                        LogUtils.e(getTag() + "processAction onOpenFail");
                        receivedCallback.onResult(ActivitySdkManager.createJsResultJson(-1, "failure"));
                    }
                });
    }

    @Override
    protected String getTag() {
        return "---OpenCenterActionProcessor---";
    }
    @Override
    protected Type getDataType() {
        return null;
    }
}
