/*
 * Wraps one process-wide IapHelper from the Samsung IAP SDK behind static, package-level calls
 * used by the Samsung pay channel. initHelper must run first: every other method checks the shared
 * helper and, while it is null, returns without calling the SDK, so the listener it was given
 * never fires.
 */
package com.wellevia.global.core.moudle.pay.samsung;

import android.app.Activity;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;

import java.util.List;

public class SamsungIapHelper {

    private static IapHelper helper;

    static void initHelper(Activity activity) {
        if (helper == null) {
            // Built from the application context so the shared helper does not hold on to the
            // passed activity; later calls keep this first instance.
            helper = IapHelper.getInstance(activity.getApplicationContext());
        }
    }

    static void queryProducts(List<String> keys, OnGetProductsDetailsListener listener) {
        if (helper == null) return;
        String productIds = "";
        if (!keys.isEmpty()) {
            productIds = String.join(",", keys);
        }
        helper.getProductsDetails(productIds, listener);
    }

    static void queryOwnedList(OnGetOwnedListListener listener) {
        if (helper != null) {
            helper.getOwnedList("item", listener);
        }
    }

    static void consumeItem(String itemId, OnConsumePurchasedItemsListener listener) {
        if (helper != null) helper.consumePurchasedItems(itemId, listener);
    }

    static void startPayment(String productId, String passThroughParam, OnPaymentListener listener) {
        if (helper != null) {
            helper.startPayment(productId, passThroughParam, listener);
        }
    }

    static void setSandboxMode(boolean isDebug) {
        if (helper != null) {
            // A debug flag selects the SDK's test mode, otherwise production; it has to be set
            // before startPayment to affect that payment, which is the order SamsungPay.pay uses.
            helper.setOperationMode(isDebug ? HelperDefine.OperationMode.OPERATION_MODE_TEST : HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION);
        }
    }

}
