/*
 * Handles the outcome of the server call made for a new Samsung purchase, then finishes the
 * purchase by consuming it with Samsung. On error it records a failed purchase and reports
 * onPurchaseFailure. On success it records the purchase and hands the purchase id to
 * SamsungIapHelper.consumeItem, whose PurchaseConsumeCallback records the consume result and
 * reports either onPurchaseSuccess with the saved PurchaseInfo or onPurchaseFailure. All channel
 * state (channel name, product, order and gateway order ids) and the activity are read through the
 * PurchaseCallback's pay and activity fields, and each record is written before the channel is
 * notified.
 */
package com.wellevia.global.core.moudle.pay.samsung;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.wellevia.gateway.core.bean.PurchaseInfo;
import com.wellevia.global.core.moudle.record.LoginRecordManager;
import com.wellevia.global.core.net.observer.base.BaseObserver;

import java.util.ArrayList;

class PurchaseObserver extends BaseObserver<Object> {
    private final PurchaseCallback callback;
    private final PurchaseVo purchaseVo;
    private final PurchaseInfo info;

    PurchaseObserver(PurchaseCallback callback, Context context, PurchaseVo purchaseVo, PurchaseInfo info) {
        super(context);
        this.callback = callback;
        this.purchaseVo = purchaseVo;
        this.info = info;
    }

    @Override
    protected void onError(int errorCode, String errorCodeMsg) {
        // The server error text becomes the record's reason, so the log keeps the message while
        // the channel only receives the numeric code.
        LoginRecordManager.getInstance().recordPurchase(callback.pay.getChannelName(), callback.pay.productId, callback.pay.orderId, "failed", errorCodeMsg);
        callback.pay.onPurchaseFailure(callback.activity, errorCode);
    }

    @Override
    protected void onSuccess(Object response) {
        LoginRecordManager.getInstance().recordPurchase(callback.pay.getChannelName(), callback.pay.productId, callback.pay.orderId, "success", "");
        // Consumption starts only on the success path; the callback keeps this observer so it can
        // reach the channel state and the PurchaseInfo later.
        SamsungIapHelper.consumeItem(purchaseVo.getPurchaseId(), new PurchaseConsumeCallback(this));
    }

    @Override
    protected String setTag() {
        return callback.activity.toString();
    }

    static class PurchaseConsumeCallback implements OnConsumePurchasedItemsListener {
        private final PurchaseObserver observer;

        public PurchaseConsumeCallback(PurchaseObserver observer) {
            this.observer = observer;
        }

        @Override
        public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> arrayList) {
            // Samsung error code 0 is treated as a completed consume; any other code is a failure.
            if (errorVo.getErrorCode() == 0) {
                LoginRecordManager.getInstance().recordConsume(observer.callback.pay.getChannelName(),
                        observer.callback.pay.productId,
                        observer.callback.pay.orderId,
                        observer.callback.pay.gatewayOrderId,
                        "success", "");
                observer.callback.pay.onPurchaseSuccess(observer.callback.activity, observer.info);
            } else {
                LoginRecordManager.getInstance().recordConsume(observer.callback.pay.getChannelName(),
                        observer.callback.pay.productId,
                        observer.callback.pay.orderId,
                        observer.callback.pay.gatewayOrderId,
                        "failed", Integer.toString(errorVo.getErrorCode()) + errorVo.getErrorString());
                observer.callback.pay.onPurchaseFailure(observer.callback.activity, errorVo.getErrorCode());
            }
        }
    }
}
