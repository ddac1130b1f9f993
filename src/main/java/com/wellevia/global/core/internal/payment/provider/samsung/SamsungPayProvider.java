/*
 * Routes PayProvider calls to the SamsungPay module through one eager singleton. Readiness comes
 * from the shared PayConfig.initialized flag rather than from SamsungPay itself. Login, activity
 * results and new intents do nothing here.
 */
package com.wellevia.global.core.internal.payment.provider.samsung;

import android.app.Activity;
import android.content.Intent;

import com.wellevia.gateway.core.IGWSdkAPICallback;
import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.core.bean.PayRequestBean;
import com.wellevia.global.core.internal.payment.provider.PayProvider;
import com.wellevia.global.core.moudle.pay.PayConfig;
import com.wellevia.global.core.moudle.pay.samsung.SamsungPay;

import java.util.List;

/**
 * Samsung in-app purchases through SamsungPay.
 */
public class SamsungPayProvider implements PayProvider {
    private static final SamsungPayProvider sInstance = new SamsungPayProvider();

    public static SamsungPayProvider getInstance() {
        return sInstance;
    }

    @Override
    public boolean isInit() {
        // The flag is shared module state, so any code that sets PayConfig.initialized changes
        // what this reports.
        return PayConfig.initialized.get();
    }

    @Override
    public void init(Activity activity, InitParam initParam) {
        SamsungPay.getInstance().init(activity, initParam);
    }

    /**
     * The store has no login of its own.
     */
    @Override
    public void login(Activity activity, String uid, String token) {
    }

    /**
     * Samsung delivers an owned item by its item id, which is the product id.
     */
    @Override
    public void consume(Activity activity, String uid, String productId, IGWSdkAPICallback.ISdkConsumeCallback callback) {
        // The uid is not passed on; only the item id is.
        SamsungPay.getInstance().consume(activity, productId, productId, callback);
    }

    @Override
    public void queryProducts(Activity activity, List<String> productIds, boolean needShowLoading, IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        // needShowLoading is replaced by false, so this query never asks for the loading indicator
        // through that argument.
        SamsungPay.getInstance().queryProductDetails(activity, productIds, false, callback);
    }

    @Override
    public void pay(Activity activity, PayRequestBean payRequestBean, IGWSdkAPICallback.ISdkPayCallback callback) {
        // The whole request bean goes to SamsungPay, unlike the gateway provider, which takes only
        // the product id and the order id.
        SamsungPay.getInstance().pay(activity, payRequestBean, callback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
