/*
 * Adapts the store gateway's platform singleton to PayProvider by forwarding each call to
 * GWSdkPlatform.getInstance(), which keeps the init and login state itself. Unlike the other
 * providers it has no getInstance, so each caller needs an instance of its own.
 */
package com.wellevia.global.core.internal.payment.provider.gateway;

import android.app.Activity;
import android.content.Intent;

import com.wellevia.gateway.core.GWSdkPlatform;
import com.wellevia.gateway.core.IGWSdkAPICallback;
import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.core.bean.PayRequestBean;
import com.wellevia.global.core.internal.payment.provider.PayProvider;

import java.util.List;

/**
 * The store gateway's billing; its state lives in the gateway.
 */
public class GatewayPayProvider implements PayProvider {

    @Override
    public boolean isInit() {
        return GWSdkPlatform.getInstance().isInit();
    }

    @Override
    public void init(Activity activity, InitParam initParam) {
        GWSdkPlatform.getInstance().init(activity, initParam);
    }

    @Override
    public void login(Activity activity, String uid, String token) {
        GWSdkPlatform.getInstance().login(activity, uid, token);
    }

    @Override
    public void consume(Activity activity, String uid, String productId, IGWSdkAPICallback.ISdkConsumeCallback callback) {
        GWSdkPlatform.getInstance().consume(activity, uid, productId, callback);
    }

    @Override
    public void queryProducts(Activity activity, List<String> productIds, boolean needShowLoading, IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        // needShowLoading is dropped; only the product ids and the callback reach the gateway.
        GWSdkPlatform.getInstance().queryProducts(activity, productIds, callback);
    }

    @Override
    public void pay(Activity activity, PayRequestBean payRequestBean, IGWSdkAPICallback.ISdkPayCallback callback) {
        // Only the product id and the order id of the request reach the gateway; no other
        // PayRequestBean field is passed.
        GWSdkPlatform.getInstance().pay(activity, payRequestBean.getProductId(), payRequestBean.getOrderId(), callback);
    }

    /**
     * Activity results and new intents are not forwarded to the gateway.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
