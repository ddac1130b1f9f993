/*
 * Receives the Samsung IAP payment result for one pay call and splits it three ways. A success
 * goes to server verification, while a cancel or an error goes straight to the channel's purchase
 * outcomes.
 */
package com.wellevia.global.core.moudle.pay.samsung;

import android.app.Activity;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.wellevia.gateway.core.bean.PurchaseInfo;
import com.wellevia.global.core.moudle.record.LoginRecordManager;
import com.wellevia.global.core.net.AccountApi;

/**
 * The outcome of a Samsung payment: a paid purchase is verified by the server for the gateway
 * order (then consumed, see PurchaseObserver); a cancelled one cancels the pay.
 */
class PurchaseCallback implements OnPaymentListener {
    final SamsungPay pay;
    final Activity activity;

    PurchaseCallback(SamsungPay pay, Activity activity) {
        this.pay = pay;
        this.activity = activity;
    }

    @Override
    public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
        if (errorVo.getErrorCode() == HelperDefine.ERROR_NONE) {
            // Stored on the channel before verification starts, so the steps that follow see the
            // store's purchase id.
            pay.orderId = purchaseVo.getPurchaseId();
            LoginRecordManager.getInstance().recordOrder(pay.getChannelName(), purchaseVo.getPurchaseId(), pay.gatewayOrderId);
            // The purchase id fills both the purchase id and the token fields. The PurchaseInfo
            // carries the purchase's JSON and an empty second value.
            AccountApi.verifyOrder(activity, pay.gatewayOrderId, purchaseVo.getPurchaseId(), purchaseVo.getPurchaseId(), false,
                    new PurchaseObserver(this, activity, purchaseVo, new PurchaseInfo(purchaseVo.getJsonString(), "")));
        } else if (errorVo.getErrorCode() == HelperDefine.PAYMENT_CANCELED) {
            pay.onPurchaseCancel(activity);
        } else {
            // The code and the text run together with no separator, e.g. 100 and "x" give "100x".
            LoginRecordManager.getInstance().recordFailure(pay.getChannelName(), pay.productId, errorVo.getErrorCode() + errorVo.getErrorString());
            pay.onPurchaseFailure(activity, errorVo.getErrorCode());
        }
    }
}
