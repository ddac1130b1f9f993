// Stand-in for the Samsung in-app purchase library (not served by the package registries); see
// helper/IapHelper.
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

public interface OnPaymentListener {
    /** The purchase is null unless the error code is 0 (paid). */
    void onPayment(ErrorVo errorVo, PurchaseVo purchase);
}
