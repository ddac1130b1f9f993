/*
 * Gives absent stores a complete provider that fails at once. consume, queryProducts and pay each
 * call their callback's failure method before returning, with an error built by notAvailable.
 * isInit stays false and the setup calls do nothing. Subclasses only add a singleton.
 */
package com.wellevia.global.core.internal.payment.provider;

import android.app.Activity;
import android.content.Intent;

import com.wellevia.gateway.core.IGWSdkAPICallback;
import com.wellevia.gateway.core.bean.GwSdkError;
import com.wellevia.gateway.core.bean.GwSdkErrorStage;
import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.core.bean.PayRequestBean;

import java.util.List;

/**
 * A store whose SDK this build does not carry: it answers every call that the store is not
 * available.
 */
public abstract class UnavailablePayProvider implements PayProvider {

    /**
     * Builds a new error on every call, staged at connect with the billing-not-supported code; its
     * message starts with the concrete subclass's simple name, so logs tell the absent stores
     * apart.
     */
    private GwSdkError notAvailable() {
        return new GwSdkError.Builder().setStage(GwSdkErrorStage.INIT_CONNECT)
                .setSdkCode(GwSdkError.SDK_BILLING_CONNECT_NOT_SUPPORTED)
                .setMessage(getClass().getSimpleName() + ": the store is not available").build();
    }

    @Override
    public boolean isInit() {
        return false;
    }

    @Override
    public void init(Activity activity, InitParam initParam) {
    }

    @Override
    public void login(Activity activity, String uid, String token) {
    }

    @Override
    public void consume(Activity activity, String uid, String productId, IGWSdkAPICallback.ISdkConsumeCallback callback) {
        // The callback is used directly, so it must not be null.
        callback.onConsumeFailure(notAvailable());
    }

    @Override
    public void queryProducts(Activity activity, List<String> productIds, boolean needShowLoading, IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        callback.onQueryFailure(notAvailable());
    }

    @Override
    public void pay(Activity activity, PayRequestBean payRequestBean, IGWSdkAPICallback.ISdkPayCallback callback) {
        callback.onPayFailure(notAvailable());
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
