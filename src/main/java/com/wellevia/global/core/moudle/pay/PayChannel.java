/*
 * Base for store billing channels. pay, consume and queryProductDetails store the caller's
 * callback and the ids of the call, and a subclass then talks to the store. When the subclass
 * reaches an outcome it calls the matching on* method, which answers through the stored callback.
 * Each callback lives in one field, so one call of each kind is under way at a time, and a new
 * call replaces the callback and ids of the previous one. An entry call must come before its
 * outcome methods, because they read the field it set.
 */
package com.wellevia.global.core.moudle.pay;

import android.app.Activity;

import com.wellevia.gateway.core.IGWSdkAPICallback;
import com.wellevia.gateway.core.bean.GwSdkError;
import com.wellevia.gateway.core.bean.GwSdkErrorStage;
import com.wellevia.gateway.core.bean.Product;
import com.wellevia.gateway.core.bean.PurchaseInfo;
import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.core.bean.PayRequestBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A store channel: keeps the call under way (its product, the store's and the gateway's order)
 * and answers it through the gateway's callbacks. The fields and the purchase answers are public
 * for the channel's helpers in other packages.
 */
public abstract class PayChannel {
    public String productId;
    /** The store's purchase. */
    public String orderId;
    /** The account server's order that the purchase pays. */
    public String gatewayOrderId;

    /**
     * Read only by the two product-query outcomes.
     */
    private IGWSdkAPICallback.ISdkSkuDetailsCallback queryCallback;
    /**
     * Set by consume and read by the owned-item outcomes (onNoOwnedItems, onPaySuccess,
     * onPayFailure); queryOwned sets no callback of its own.
     */
    private IGWSdkAPICallback.ISdkConsumeCallback consumeCallback;
    /**
     * Read by the three onPurchase* outcomes.
     */
    private IGWSdkAPICallback.ISdkPayCallback payCallback;

    public abstract void init(Activity activity, InitParam param);

    public abstract String getChannelName();

    public void queryOwned(Activity activity, String productId) {
        this.productId = productId;
    }

    public void queryProductDetails(Activity activity, List<String> productIds, boolean subs, IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        queryCallback = callback;
    }

    public void consume(Activity activity, String productId, String token, IGWSdkAPICallback.ISdkConsumeCallback callback) {
        this.productId = productId;
        consumeCallback = callback;
    }

    public void pay(Activity activity, PayRequestBean payRequestBean, IGWSdkAPICallback.ISdkPayCallback callback) {
        productId = payRequestBean.getProductId();
        gatewayOrderId = payRequestBean.getOrderId();
        payCallback = callback;
    }

    /**
     * The ids asked for that the store does not sell go in the failure list.
     */
    protected void onQueryProductsSuccess(Activity activity, List<String> productIds, List<Product> products) {
        // Copies the request, so the caller's list is left as it was. Asking for [a, b, c] when
        // the store returns a and c leaves failList [b]. remove(Object) drops one occurrence per
        // product, so an id asked for twice keeps one copy.
        List<String> failList = new ArrayList<>(productIds);
        for (Product product : products) {
            failList.remove(product.getProductId());
        }
        queryCallback.onQuerySuccess(products, failList);
    }

    protected void onQueryProductsFailure(Activity activity, List<String> productIds, int code, String message) {
        queryCallback.onQueryFailure(error(GwSdkErrorStage.QUERY_PRODUCT, GwSdkError.SDK_BILLING_QUERY_PRODUCT_FAILED, code, message));
    }

    /**
     * Nothing bought earlier waits to be delivered.
     */
    protected void onNoOwnedItems(Activity activity) {
        consumeCallback.onNoConsume();
    }

    /**
     * An item bought earlier is verified and delivered.
     */
    protected void onPaySuccess(Activity activity) {
        consumeCallback.onConsumeSuccess();
    }

    protected void onPayFailure(Activity activity, int code) {
        consumeCallback.onConsumeFailure(error(GwSdkErrorStage.CONSUME, GwSdkError.SDK_BILLING_CONSUME_FAILED, code, ""));
    }

    /**
     * The new purchase is verified and consumed.
     */
    public void onPurchaseSuccess(Activity activity, PurchaseInfo info) {
        // Reports the gateway order stored by the most recent pay call.
        payCallback.onPaySuccess(gatewayOrderId, info);
    }

    public void onPurchaseFailure(Activity activity, int code) {
        payCallback.onPayFailure(error(GwSdkErrorStage.PURCHASE_UPDATE, GwSdkError.SDK_BILLING_PURCHASE_FAILED, code, ""));
    }

    public void onPurchaseCancel(Activity activity) {
        payCallback.onPayCancel();
    }

    /**
     * The pass-through parameters as a JSON object.
     */
    protected String buildPayParams(Map<String, String> params) {
        // An empty map gives "{}".
        return new JSONObject(params).toString();
    }

    private GwSdkError error(String stage, int sdkCode, int rawCode, String rawMessage) {
        // The message is the channel name and the stage joined by a space; consume and purchase
        // failures pass an empty raw message.
        return new GwSdkError.Builder().setStage(stage).setSdkCode(sdkCode).setRawCode(rawCode)
                .setMessage(getChannelName() + " " + stage).setRawMessage(rawMessage).build();
    }
}
