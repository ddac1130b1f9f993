/*
 * Handles the server reply to an order confirmation sent after a channel purchase. A successful
 * reply goes to PayOrchestrator.reportConfirmedOrder for purchase logging, together with the ids
 * held by the PaySdkCallback. An error is only logged, because the game was already told the pay
 * succeeded.
 */
package com.wellevia.global.core.internal.payment.flow;

import android.content.Context;

import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.bean.ConfirmOrderBean;
import com.wellevia.global.core.net.observer.base.ApiResponseObserver;

class ConfirmOrderObserver extends ApiResponseObserver<ConfirmOrderBean> {
	final PaySdkCallback paySdkCallback;

	ConfirmOrderObserver(PaySdkCallback paySdkCallback, Context context) {
		super(context);
		this.paySdkCallback = paySdkCallback;
	}

	@Override
	protected void onSuccess(ConfirmOrderBean data) {
		PayOrchestrator.reportConfirmedOrder(
				data,
				paySdkCallback.uid,
				paySdkCallback.gameOrderId,
				paySdkCallback.gatewayOrderId,
				paySdkCallback.gameRoleId,
				paySdkCallback.gameServerId
		);
	}

	@Override
	protected void onError(int errCode, String errMsg) {
		LogUtils.e("---UIObserver---" + "   confirmOrder--\t" + "code:"
				+ errCode + "\terrorMsg:" + errMsg);
	}

	@Override
	protected String setTag() {
		return mContext.toString();
	}
}
