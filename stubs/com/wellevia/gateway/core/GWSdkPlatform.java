// Stand-in for the store gateway (its billing service can't be had). It sells the products of a
// catalogue that the start or a test fills, finds nothing bought earlier to deliver, and answers
// each pay unpaid (cancelled by the user), unless a test's own call sets the next pay to be paid;
// a paid pay hands back a receipt naming the order and the product. A test may also make the next
// query or pay fail.
package com.wellevia.gateway.core;

import android.app.Activity;

import com.wellevia.gateway.core.bean.AndroidDeviceInfo;
import com.wellevia.gateway.core.bean.GwSdkError;
import com.wellevia.gateway.core.bean.GwSdkErrorStage;
import com.wellevia.gateway.core.bean.Product;
import com.wellevia.gateway.core.bean.PurchaseInfo;
import com.wellevia.gateway.core.bean.param.InitParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GWSdkPlatform {
    private static final GWSdkPlatform sInstance = new GWSdkPlatform();

    private final Map<String, Product> catalogue = new LinkedHashMap<>();
    private boolean initialized;
    private boolean nextPayPaid;
    private boolean nextPayFails;
    private boolean nextQueryFails;

    public static GWSdkPlatform getInstance() {
        return sInstance;
    }

    /** The start's or a test's catalogue: what the store sells from now on. */
    public void setProducts(Product... products) {
        catalogue.clear();
        for (Product product : products) {
            catalogue.put(product.getProductId(), product);
        }
    }

    /** A test's own call: the user pays the next pay. */
    public void setNextPayPaid() {
        nextPayPaid = true;
    }

    /** A test's own call: the next pay fails in the store. */
    public void setNextPayFails() {
        nextPayFails = true;
    }

    /** A test's own call: the next product query fails. */
    public void setNextQueryFails() {
        nextQueryFails = true;
    }

    public AndroidDeviceInfo getGWAndroidDeviceInfo(Activity activity) {
        return new AndroidDeviceInfo();
    }

    public boolean isInit() {
        return initialized;
    }

    public void init(Activity activity, InitParam initParam) {
        initialized = true;
    }

    public void login(Activity activity, String uid, String token) {
    }

    public void consume(Activity activity, String uid, String productId, IGWSdkAPICallback.ISdkConsumeCallback callback) {
        callback.onNoConsume();
    }

    public void queryProducts(Activity activity, List<String> productIds, IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        if (nextQueryFails) {
            nextQueryFails = false;
            callback.onQueryFailure(error(GwSdkErrorStage.QUERY_PRODUCT, GwSdkError.SDK_BILLING_QUERY_PRODUCT_FAILED, "query failed"));
            return;
        }
        List<Product> found = new ArrayList<>();
        List<String> unknown = new ArrayList<>();
        for (String productId : productIds) {
            Product product = catalogue.get(productId);
            if (product == null) {
                unknown.add(productId);
            } else {
                found.add(product);
            }
        }
        callback.onQuerySuccess(found, unknown);
    }

    /** Pays the product for the order: cancelled unless a test set the next pay to be paid. */
    public void pay(Activity activity, String productId, String orderId, IGWSdkAPICallback.ISdkPayCallback callback) {
        boolean paid = nextPayPaid;
        boolean fails = nextPayFails;
        nextPayPaid = false;
        nextPayFails = false;
        if (fails) {
            System.out.println("GWSdkPlatform: pay " + productId + " for order " + orderId + " failed");
            callback.onPayFailure(error(GwSdkErrorStage.LAUNCH_BILLING, GwSdkError.SDK_BILLING_PURCHASE_FAILED, "purchase failed"));
        } else if (!paid) {
            System.out.println("GWSdkPlatform: pay " + productId + " for order " + orderId + " cancelled by the user");
            callback.onPayCancel();
        } else {
            JSONObject receipt = new JSONObject();
            try {
                receipt.put("orderId", orderId).put("productId", productId);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            System.out.println("GWSdkPlatform: pay " + productId + " for order " + orderId + " paid");
            callback.onPaySuccess(orderId, new PurchaseInfo(receipt.toString(), ""));
        }
    }

    private static GwSdkError error(String stage, int code, String message) {
        return new GwSdkError.Builder().setStage(stage).setSdkCode(code).setMessage(message).build();
    }
}
