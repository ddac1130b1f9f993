/*
 * Receives the channel's pay result for one order and carries the ids that order needs, since the
 * pay session is cleared as soon as success is reported. On success it tells the game first and
 * then confirms the order with the server, whose reply ConfirmOrderObserver passes on for purchase
 * logging. On failure it shows an error dialog and ends the pay when the dialog closes. On cancel
 * it ends the pay as cancelled.
 */
package com.wellevia.global.core.internal.payment.flow;

import android.app.Activity;

import com.wellevia.gateway.core.IGWSdkAPICallback;
import com.wellevia.gateway.core.bean.GwSdkError;
import com.wellevia.gateway.core.bean.PurchaseInfo;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.common.Constant;
import com.wellevia.global.core.internal.payment.error.PayErrors;
import com.wellevia.global.core.utils.AlertDialogHelper;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.core.net.UserAgeApi;

class PaySdkCallback implements IGWSdkAPICallback.ISdkPayCallback {
	final String productId;
	final Activity activity;
	final String uid;
	final String gameOrderId;
	final String gatewayOrderId;
	final String gameRoleId;
	final String gameServerId;
	final String token;

	PaySdkCallback(String productId, Activity activity, String uid, String gameOrderId, String gatewayOrderId, String gameRoleId, String gameServerId, String token) {
		this.productId = productId;
		this.activity = activity;
		this.uid = uid;
		this.gameOrderId = gameOrderId;
		this.gatewayOrderId = gatewayOrderId;
		this.gameRoleId = gameRoleId;
		this.gameServerId = gameServerId;
		this.token = token;
	}

	/**
	 * Xsolla confirms with the gateway order id and the channel's order id. Other channels send
	 * the timestamp, session ids, token, and the purchase receipt with its signature. A failed
	 * confirmation does not undo the success already reported to the game.
	 */
	@Override
	public void onPaySuccess(String sdkOrderId, PurchaseInfo purchaseInfo) {
		LogUtils.log(PayOrchestrator.LOG_TAG + "支付成功" + sdkOrderId);
		PayOrchestrator.dispatchPaySuccess(productId);
		long currentTimeMillis = ConvertUtil.getTimestamp();
		ConfirmOrderObserver confirmOrderObserver = new ConfirmOrderObserver(this, activity);
		if (Constant.isXsollaPay(activity)) {
			UserAgeApi.confirmXsollaOrder(activity, gatewayOrderId, sdkOrderId, confirmOrderObserver);
		} else {
			UserAgeApi.confirmOrder(activity, currentTimeMillis, uid, gameOrderId, gameRoleId, gameServerId, sdkOrderId, token, purchaseInfo.getReceiptSignature(), purchaseInfo.getReceipt(), confirmOrderObserver);
		}
	}

	@Override
	public void onPayFailure(GwSdkError result) {
		// A null error is looked up as code 0, and the pay only ends when the dialog is closed.
		int code = result == null ? 0 : result.getSdkCode();
		PayErrors.PayErrorInfo payErrorInfo = PayErrors.getErrorInfo(activity, code);
		LogUtils.e(PayOrchestrator.LOG_TAG + "支付失败" + " code = " + payErrorInfo.code + " errorMsg = " + payErrorInfo.message);
		AlertDialogHelper.showErrorDialog(activity, payErrorInfo.code, payErrorInfo.message, new AlertDialogHelper.DialogCallback() {
            @Override
            public void onClose() {
				PayOrchestrator.handlePayFailure(PayErrors.fromPayError(result));
			}
        });
	}

	@Override
	public void onPayCancel() {
		PayOrchestrator.cancelPay(productId);
		LogUtils.log(PayOrchestrator.LOG_TAG + "支付取消");
	}
}
