/*
 * Gives the flow one interface over the stores a pay can go through, so it calls a provider the
 * same way whether the store is live or absent. Results come back through the store callbacks, not
 * through return values; only isInit answers directly.
 */
package com.wellevia.global.core.internal.payment.provider;

import android.app.Activity;
import android.content.Intent;

import com.wellevia.gateway.core.IGWSdkAPICallback;
import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.core.bean.PayRequestBean;

import java.util.List;

/**
 * A store the SDK sells through: delivers what was bought earlier, lists products, pays.
 */
public interface PayProvider {
    boolean isInit();

    void init(Activity activity, InitParam initParam);

    void login(Activity activity, String uid, String token);

    /**
     * Delivers the product if the user bought it earlier and it was never delivered.
     */
    void consume(Activity activity, String uid, String productId, IGWSdkAPICallback.ISdkConsumeCallback callback);

    /**
     * needShowLoading is a hint that implementations may drop: one shown implementation ignores it
     * and another always passes false.
     */
    void queryProducts(Activity activity, List<String> productIds, boolean needShowLoading, IGWSdkAPICallback.ISdkSkuDetailsCallback callback);

    void pay(Activity activity, PayRequestBean payRequestBean, IGWSdkAPICallback.ISdkPayCallback callback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
