/*
 * Runs a WeChat payment for the activity page. handleAction first subscribes to PayResp events on
 * the RxBus, then builds a PayReq from the page's parameters and sends it to the WeChat app. The
 * first response event is mapped to a JSON result, the subscription is unregistered and the page
 * is answered.
 */
package com.wellevia.global.core.moudle.activitysdk.processor;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.rxbus.RxBus;
import com.wellevia.global.base.utils.JsonUtils;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.bean.js_bean.JsActionBean;
import com.wellevia.global.core.bean.js_bean.JsResultBean;
import com.wellevia.global.core.bean.js_bean.JsWXPayParam;
import com.wellevia.global.core.utils.LocaleUtil;
import com.wellevia.global.core.web.callback.ResultCallBack;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;

public class WXPayProcessor extends BaseActionProcessor<JsWXPayParam>{
    @Override
    protected Type getDataType() {
        return new TypeToken<JsActionBean<JsWXPayParam>>() {
        }.getType();
    }

    /**
     * 微信支付唤起
     * @param context
     * @param wxPayParam
     */
    public static void pay(Context context, JsWXPayParam wxPayParam, ResultCallBack receivedCallback) {
        // The API is created with a null app id and registered with the page's app id before use.
        // If WeChat is not installed, the page gets -1 with a localized hint and no request is
        // sent.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(wxPayParam.getAppId());
        if (!api.isWXAppInstalled()){
            LogUtils.log("---WeChatProcessor---wechat is not exist");
            receivedCallback.onResult(JsonUtils.toJson(new JsResultBean(-1, ResourceUtils.getString(LocaleUtil.wrapContext(context, LocaleUtil.getLocale(context)), "global_share_no_wx_hint"), null)));
            return;
        }
        LogUtils.log("---WeChatProcessor---wechat pay start");
        PayReq request = new PayReq();
        request.appId = wxPayParam.getAppId();
        request.partnerId = wxPayParam.getPartnerId();
        //预支付码
        request.prepayId = wxPayParam.getPrepayId();
        request.packageValue = wxPayParam.getPackageName();
        request.nonceStr = wxPayParam.getNonceStr();
        request.timeStamp = wxPayParam.getTimestamp();
        //签名
        request.sign = wxPayParam.getSign();
        // sendReq only starts the payment; the outcome arrives later as a PayResp on the RxBus,
        // not from this method.
        api.sendReq(request);
    }

    @Override
    protected void handleAction(Context context, JsWXPayParam jsWXPayParam, ResultCallBack receivedCallback) {
        // Subscribing before pay ensures that a PayResp posted during or right after sendReq is
        // not missed.
        subscribePayResult(receivedCallback, jsWXPayParam);
        pay(context, jsWXPayParam, receivedCallback);
    }

    private void subscribePayResult(ResultCallBack receivedCallback, JsWXPayParam jsWXPayParam) {
        // The subscription is registered under this processor's toString and the prepay id;
        // unRegister below uses the same toString key.
        RxBus.getInstance().doSubscribe(this.toString(), jsWXPayParam.getPrepayId(), PayResp.class, new Consumer<PayResp>() {
            @Override
            public void accept(PayResp payResp) throws Exception {
                LogUtils.log("---WeChatProcessor---errCode : " + payResp.errCode + " errStr : " + payResp.errStr);
                String result;
                // Codes map as 0 to success, -2 to cancel, and anything else, such as -1, to
                // failure with code -1.
                switch (payResp.errCode) {
                    case 0:
                        result = JsonUtils.toJson(new JsResultBean(0, "success", null));
                        break;
                    case -2:
                        result = JsonUtils.toJson(new JsResultBean(-2, "cancel", null));
                        break;
                    default:
                        result = JsonUtils.toJson(new JsResultBean(-1, "failure", null));
                        break;
                }
                LogUtils.e("---WeChatProcessor---" + result);
                // Removes the subscription registered under this processor's key once the first
                // response has arrived, before the page is answered.
                RxBus.getInstance().unRegister(WXPayProcessor.this.toString());
                receivedCallback.onResult(result);
            }
        });
    }
    @Override
    protected String getTag() {
        return "---WeChatProcessor---";
    }
}
