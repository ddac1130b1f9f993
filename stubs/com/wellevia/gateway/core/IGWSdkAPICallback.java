// Stand-in for the store gateway's callbacks (the gateway's billing library can't be had): the
// answers of GWSdkPlatform that the SDK's pay code takes.
package com.wellevia.gateway.core;

import com.wellevia.gateway.core.bean.GwSdkError;
import com.wellevia.gateway.core.bean.Product;
import com.wellevia.gateway.core.bean.PurchaseInfo;

import java.util.List;

public interface IGWSdkAPICallback {

    interface ISdkConsumeCallback {
        void onConsumeSuccess();

        void onConsumeFailure(GwSdkError error);

        /** Nothing bought earlier waits to be delivered. */
        void onNoConsume();
    }

    interface ISdkSkuDetailsCallback {
        /** The products found, and the ids the store does not sell. */
        void onQuerySuccess(List<Product> products, List<String> failList);

        void onQueryFailure(GwSdkError error);
    }

    interface ISdkPayCallback {
        /** Paid: the store's order id and the purchase's receipt. */
        void onPaySuccess(String sdkOrderId, PurchaseInfo purchaseInfo);

        void onPayFailure(GwSdkError error);

        void onPayCancel();
    }
}
