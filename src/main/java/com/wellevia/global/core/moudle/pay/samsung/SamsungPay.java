/*
 * Implements the Samsung channel of PayChannel as a lazily created singleton that drives the
 * Samsung IAP SDK through SamsungIapHelper. init must run before the other calls, because the
 * helper drops requests until it exists. pay starts a Samsung payment whose pass-through data
 * carries the gateway order id and leaves the result to PurchaseCallback. queryOwned and consume
 * look up owned purchases and run a verify-then-consume chain: record the order, verify it with
 * the server through AccountApi.verifyOrder, consume it with Samsung, record the consume, then
 * report onPaySuccess or onPayFailure. queryProductDetails maps Samsung product data into gateway
 * Product objects.
 */
package com.wellevia.global.core.moudle.pay.samsung;

import android.app.Activity;
import android.content.Context;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.wellevia.gateway.core.IGWSdkAPICallback;
import com.wellevia.gateway.core.bean.Product;
import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.core.bean.PayRequestBean;
import com.wellevia.global.core.moudle.pay.PayChannel;
import com.wellevia.global.core.moudle.pay.PayConfig;
import com.wellevia.global.core.moudle.record.LoginRecordManager;
import com.wellevia.global.core.net.AccountApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SamsungPay extends PayChannel {

    /**
     * The holder class is initialized by the JVM on its first access, so the single instance is
     * created once, on the first call, under class-initialization locking.
     */
    public static SamsungPay getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static SamsungPay instance = new SamsungPay();
    }

    @Override
    public void init(Activity activity, InitParam param) {
        SamsungIapHelper.initHelper(activity);
        // The shared initialized flag in PayConfig is set as soon as the helper exists; no SDK
        // reply is awaited.
        PayConfig.initialized.set(true);
    }


    @Override
    public void queryOwned(final Activity activity, String productId) {
        // The super call runs before the lookup. The owned list is then fetched without filtering
        // by productId, and OwnedListCallback handles whatever comes back.
        super.queryOwned(activity, productId);
        SamsungIapHelper.queryOwnedList(new OwnedListCallback(SamsungPay.this, activity));
    }

    @Override
    public void queryProductDetails(final Activity activity, final List<String> productIds, boolean subs, final IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        super.queryProductDetails(activity, productIds, subs, callback);
        SamsungIapHelper.queryProducts(productIds, new OnGetProductsDetailsListener() {
            @Override
            public void onGetProducts(final ErrorVo errorVo, final ArrayList<ProductVo> arrayList) {
                // Code 0 is treated as success; any other code goes to onQueryProductsFailure with
                // the SDK's error text.
                int errorCode = errorVo.getErrorCode();
                if (errorCode == 0) {
                    List<Product> products = new ArrayList<>();
                    // Each ProductVo becomes a Product. The price is scaled to micro-units and
                    // rounded to a long, so 4.99 becomes "4990000".
                    for (ProductVo productVo : arrayList) {
                        Product product = new Product();
                        product.setProductId(productVo.getItemId());
                        product.setDesc(productVo.getItemDesc());
                        product.setCurrency(productVo.getCurrencyCode());
                        // price is reported in millionths of the currency unit
                        product.setPrice(String.valueOf(Math.round(productVo.getItemPrice().doubleValue() * Math.pow(10, 6))));
                        product.setSymbolPrice(productVo.getItemPriceString());
                        product.setTitle(productVo.getItemName());
                        products.add(product);
                    }
                    // Success is reported with the originally requested id list rather than the
                    // ids that came back, so a requested product that is not returned simply
                    // leaves the list shorter.
                    onQueryProductsSuccess(activity, productIds, products);
                } else {
                    onQueryProductsFailure(activity, productIds, errorCode, errorVo.getErrorString());
                }
            }
        });
    }


    @Override
    public void consume(final Activity activity, String productId, final String token, final IGWSdkAPICallback.ISdkConsumeCallback callback) {
        super.consume(activity, productId, token, callback);
        // The token is used as a Samsung item id: ConsumableOwnedCallback scans the owned items
        // for a consumable whose item id equals it.
        SamsungIapHelper.queryOwnedList(new ConsumableOwnedCallback(SamsungPay.this, activity, token));
    }

    @Override
    public void pay(final Activity activity, PayRequestBean payRequestBean, IGWSdkAPICallback.ISdkPayCallback callback) {
        super.pay(activity, payRequestBean, callback);
        // The operation mode is set on every pay call, before startPayment, so each request
        // follows its own sandbox flag.
        SamsungIapHelper.setSandboxMode(payRequestBean.isSandBox());
        // productId and gatewayOrderId are inherited channel fields read after super.pay. The
        // gateway order id travels in the pass-through parameter that buildPayParams builds from a
        // one-entry map.
        SamsungIapHelper.startPayment(productId, buildPayParams(Collections.singletonMap("gatewayOrderId", gatewayOrderId)), new PurchaseCallback(SamsungPay.this, activity));
    }

    /**
     * Handles the owned-list reply for queryOwned and holds the channel and activity that the
     * nested observer and consume callback read back.
     */
    static class OwnedListCallback implements OnGetOwnedListListener {
        private final SamsungPay pay;
        private final Activity activity;

        OwnedListCallback(SamsungPay pay, Activity activity) {
            this.pay = pay;
            this.activity = activity;
        }

        @Override
        public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> arrayList) {
            if (errorVo.getErrorCode() == 0) {
                if (arrayList.isEmpty()) {
                    pay.onNoOwnedItems(activity);
                } else {
                    // Only the first owned entry is handled; any further entries are left
                    // untouched by this callback.
                    OwnedProductVo ownedProductVo = arrayList.get(0);
                    LoginRecordManager.getInstance().recordOrder(pay.getChannelName(), ownedProductVo.getPurchaseId(), pay.orderId);
                    // The Samsung purchase id is passed for both id arguments, together with the
                    // current gateway order id and false. The item is consumed only after this
                    // verification reaches onSuccess.
                    AccountApi.verifyOrder(activity,
                            pay.gatewayOrderId,
                            ownedProductVo.getPurchaseId(),
                            ownedProductVo.getPurchaseId(),
                            false,
                            new OwnedPurchaseObserver(this, activity, ownedProductVo));
                }
            } else {
                // A failed lookup is recorded against the current productId and ends the flow with
                // onPayFailure, without any verification.
                LoginRecordManager.getInstance().recordFailure(pay.getChannelName(), pay.productId, errorVo.getErrorCode() + "");
                pay.onPayFailure(activity, errorVo.getErrorCode());
            }
        }

        /**
         * Receives the server verification result for the owned purchase and, on success, consumes
         * that purchase with Samsung.
         */
        static class OwnedPurchaseObserver extends BaseObserver<Object> {
            private final OwnedListCallback callback;
            private final OwnedProductVo purchase;

            OwnedPurchaseObserver(OwnedListCallback callback, Context context, OwnedProductVo purchase) {
                super(context);
                this.callback = callback;
                this.purchase = purchase;
            }

            @Override
            protected void onError(int errorCode, String msg) {
                // A verification failure is reported straight to the channel without writing a
                // record first.
                callback.pay.onPayFailure(callback.activity, errorCode);
            }

            @Override
            protected void onSuccess(Object response) {
                SamsungIapHelper.consumeItem(purchase.getPurchaseId(), new PurchaseConsumeCallback(this));
            }

            @Override
            protected String setTag() {
                // Tags the request with the activity's string form, which ties it to that activity
                // instance.
                return callback.activity.toString();
            }

            static class PurchaseConsumeCallback implements OnConsumePurchasedItemsListener {
                private final OwnedPurchaseObserver observer;

                PurchaseConsumeCallback(OwnedPurchaseObserver observer) {
                    this.observer = observer;
                }

                @Override
                public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> arrayList) {
                    if (errorVo.getErrorCode() == 0) {
                        // This record takes the item id and pass-through parameter from the
                        // Samsung purchase itself, not the channel's productId and gatewayOrderId.
                        LoginRecordManager.getInstance().recordConsume(observer.callback.pay.getChannelName(), observer.purchase.getItemId(), observer.callback.pay.orderId, observer.purchase.getPassThroughParam(), "success", "");
                        observer.callback.pay.onPaySuccess(observer.callback.activity);
                    } else {
                        // The reason joins the code and the text with no separator: code 100 with
                        // text "Canceled" is stored as "100Canceled".
                        LoginRecordManager.getInstance().recordConsume(observer.callback.pay.getChannelName(), observer.purchase.getItemId(), observer.callback.pay.orderId, observer.purchase.getPassThroughParam(), "failed", errorVo.getErrorCode() + errorVo.getErrorString());
                        observer.callback.pay.onPayFailure(observer.callback.activity, errorVo.getErrorCode());
                    }
                }
            }

        }
    }

    /**
     * Handles the owned-list reply for consume; itemId holds the token that was passed to consume.
     */
    static class ConsumableOwnedCallback implements OnGetOwnedListListener {

        private final SamsungPay pay;
        private final Activity activity;
        private final String itemId;

        ConsumableOwnedCallback(SamsungPay pay, Activity activity, String token) {
            this.pay = pay;
            this.activity = activity;
            this.itemId = token;
        }

        @Override
        public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> arrayList) {
            if (errorVo.getErrorCode() == 0) {
                if (arrayList.isEmpty()) {
                    pay.onNoOwnedItems(activity);
                } else {
                    // Each consumable entry whose item id equals the token starts its own record,
                    // verify and consume chain, so two matches give two chains. Entries that are
                    // not consumable or do not match are skipped, and if none match the channel is
                    // not notified.
                    for (OwnedProductVo productVo : arrayList) {
                        if (productVo.getIsConsumable() && productVo.getItemId().equals(itemId)) {
                            // The order is recorded under the token's item id here, whereas
                            // OwnedListCallback records the purchase id.
                            LoginRecordManager.getInstance().recordOrder(pay.getChannelName(), itemId, pay.orderId);
                            AccountApi.verifyOrder(activity,
                                    pay.gatewayOrderId,
                                    productVo.getPurchaseId(),
                                    productVo.getPurchaseId(),
                                    false,
                                    new ConsumableObserver(this, activity, productVo));
                        }
                    }
                }
            } else {
                LoginRecordManager.getInstance().recordFailure(pay.getChannelName(), pay.productId, errorVo.getErrorCode() + "");
                pay.onPayFailure(activity, errorVo.getErrorCode());
            }
        }

        /**
         * Receives the server verification for a matched consumable and consumes it on success.
         * Its error and tag handling mirror OwnedPurchaseObserver.
         */
        static class ConsumableObserver extends BaseObserver<Object> {

            private final ConsumableOwnedCallback callback;
            private final OwnedProductVo purchase;

            ConsumableObserver(ConsumableOwnedCallback callback, Context context, OwnedProductVo ownedProductVo) {
                super(context);
                this.callback = callback;
                purchase = ownedProductVo;
            }

            @Override
            protected void onError(int errorCode, String msg) {
                callback.pay.onPayFailure(callback.activity, errorCode);
            }

            @Override
            protected void onSuccess(Object response) {
                SamsungIapHelper.consumeItem(purchase.getPurchaseId(), new ConsumableConsumeCallback(this));
            }

            @Override
            protected String setTag() {
                return callback.activity.toString();
            }

            static class ConsumableConsumeCallback implements OnConsumePurchasedItemsListener {
                private final ConsumableObserver observer;

                ConsumableConsumeCallback(ConsumableObserver observer) {
                    this.observer = observer;
                }

                @Override
                public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> arrayList) {
                    if (errorVo.getErrorCode() == 0) {
                        // The consume is recorded with the channel's own productId and
                        // gatewayOrderId, unlike the owned-list path, which uses the purchase's
                        // item id and pass-through data.
                        LoginRecordManager.getInstance().recordConsume(observer.callback.pay.getChannelName(), observer.callback.pay.productId, observer.callback.pay.orderId, observer.callback.pay.gatewayOrderId, "success", "");
                        observer.callback.pay.onPaySuccess(observer.callback.activity);
                    } else {
                        LoginRecordManager.getInstance().recordConsume(observer.callback.pay.getChannelName(), observer.callback.pay.productId, observer.callback.pay.orderId, observer.callback.pay.gatewayOrderId, "failed", errorVo.getErrorCode() + errorVo.getErrorString());
                        observer.callback.pay.onPayFailure(observer.callback.activity, errorVo.getErrorCode());
                    }
                }
            }
        }
    }

    @Override
    public String getChannelName() {
        // This name is the channel label passed to every record call in this file.
        return "samsung";
    }
}
