/*
 * Handles the gameAddCash action. It starts a purchase through GlobalSDKGamePlatform.gameAddCash
 * with the product, order, role, service, success URL and extra fields from JsPayParamBean. The
 * outcome is reported to the page only when the pay callback fires, and each reply is logged with
 * this class's tag.
 */
package com.wellevia.global.core.moudle.activitysdk.processor;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.GlobalSDKGamePlatform;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.js_bean.JsActionBean;
import com.wellevia.global.core.bean.js_bean.JsPayParamBean;
import com.wellevia.global.core.moudle.activitysdk.ActivitySdkManager;
import com.wellevia.global.core.web.callback.ResultCallBack;

import java.lang.reflect.Type;

public class PayActionProcessor extends BaseActionProcessor<JsPayParamBean> {
    @Override
    protected Type getDataType() {
        // Describes the whole action envelope, JsActionBean wrapping JsPayParamBean.
        return new TypeToken<JsActionBean<JsPayParamBean>>() { }.getType();
    }

    @Override
    protected void handleAction(Context context, JsPayParamBean jsPayParamBean, final ResultCallBack resultCallback) {
        // The arguments follow a fixed order: product id, order id, role id, service id, pay
        // success URL, then extra info.
        GlobalSDKGamePlatform.getInstance().gameAddCash(context, jsPayParamBean.getProductId(),
                jsPayParamBean.getOrderId(), jsPayParamBean.getRoleId(), jsPayParamBean.getServiceId(),
                jsPayParamBean.getPaySuccessUrl(), jsPayParamBean.getExtraInfo(), new IGlobalSdkAPICallback.IPayCallback() {
                    @Override
                    public void onPaySuccess() {
                        String resultJson = ActivitySdkManager.createJsResultJson(0, "success");
                        LogUtils.d(getTag() + "pay result " + resultJson);
                        resultCallback.onResult(resultJson);
                    }

                    @Override
                    public void onPayCancel() {
                        // A cancel gets its own code, -2, so the page can tell it apart from a
                        // failure.
                        String resultJson = ActivitySdkManager.createJsResultJson(-2, "cancel");
                        LogUtils.d(getTag() + "pay result " + resultJson);
                        resultCallback.onResult(resultJson);
                    }

                    @Override
                    public void onPayFail(int errorCode, String extMessage) {
                        // errorCode and extMessage are not forwarded, so every failure reaches the
                        // page as the same -1 failure reply.
                        String resultJson = ActivitySdkManager.createJsResultJson(-1, "failure");
                        LogUtils.d(getTag() + "pay result " + resultJson);
                        resultCallback.onResult(resultJson);
                    }
                });
    }

    @Override
    protected String getTag() {
        return "--PayActionProcessor--";
    }
}
