// Stand-in for the Samsung in-app purchase library (not served by the package registries). It
// sells the items of a catalogue that the start or a test fills, keeps what the user paid until
// it is consumed, and answers each payment unpaid (cancelled by the user), unless a test's own
// call sets the next payment to be paid. Every answer comes at once, on the caller's thread.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class IapHelper {
    private static final IapHelper sInstance = new IapHelper();
    private static final ErrorVo OK = new ErrorVo(HelperDefine.ERROR_NONE, "");

    private final Map<String, ProductVo> catalogue = new LinkedHashMap<>();
    /** Paid, not yet consumed purchases by purchase id. */
    private final Map<String, OwnedProductVo> owned = new LinkedHashMap<>();
    private boolean nextPaymentPaid;
    private HelperDefine.OperationMode mode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    public static IapHelper getInstance(Context context) {
        return sInstance;
    }

    /** The start's or a test's catalogue: what the store sells from now on. */
    public static void setProducts(ProductVo... products) {
        sInstance.catalogue.clear();
        for (ProductVo product : products) {
            sInstance.catalogue.put(product.getItemId(), product);
        }
    }

    /** A test's own call: the user pays the next payment. */
    public static void setNextPaymentPaid() {
        sInstance.nextPaymentPaid = true;
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        // The mode only shows in the payment log line and changes no answer, unlike the library,
        // where test mode pays without a real charge.
        this.mode = mode;
    }

    /** The items of the comma-separated ids that the store sells; "" asks for all of them. */
    public void getProductsDetails(String itemIds, OnGetProductsDetailsListener listener) {
        ArrayList<ProductVo> products = new ArrayList<>();
        if (itemIds.isEmpty()) {
            products.addAll(catalogue.values());
        } else {
            for (String itemId : itemIds.split(",")) {
                if (catalogue.containsKey(itemId)) {
                    products.add(catalogue.get(itemId));
                }
            }
        }
        listener.onGetProducts(OK, products);
    }

    public void getOwnedList(String productType, OnGetOwnedListListener listener) {
        // productType is ignored and every held purchase comes back, whereas the library filters
        // by type (item, subscription or all).
        listener.onGetOwnedProducts(OK, new ArrayList<>(owned.values()));
    }

    /** Consumes the comma-separated purchases; one the user does not hold fails the call. */
    public void consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        ArrayList<ConsumeVo> consumed = new ArrayList<>();
        for (String purchaseId : purchaseIds.split(",")) {
            if (owned.remove(purchaseId) == null) {
                listener.onConsumePurchasedItems(new ErrorVo(HelperDefine.ITEM_NOT_OWNED, "not owned: " + purchaseId), consumed);
                return;
            }
            consumed.add(new ConsumeVo());
        }
        listener.onConsumePurchasedItems(OK, consumed);
    }

    public void startPayment(String itemId, String passThroughParam, OnPaymentListener listener) {
        boolean paid = nextPaymentPaid;
        nextPaymentPaid = false;
        if (!catalogue.containsKey(itemId)) {
            listener.onPayment(new ErrorVo(HelperDefine.ITEM_NOT_FOUND, "no such item: " + itemId), null);
        } else if (!paid) {
            System.out.println("IapHelper: payment of " + itemId + " cancelled by the user");
            listener.onPayment(new ErrorVo(HelperDefine.PAYMENT_CANCELED, "cancelled"), null);
        } else {
            String purchaseId = UUID.randomUUID().toString();
            owned.put(purchaseId, new OwnedProductVo(itemId, purchaseId, passThroughParam));
            System.out.println("IapHelper: payment of " + itemId + " paid (" + mode + ")");
            listener.onPayment(OK, new PurchaseVo(itemId, purchaseId, passThroughParam));
        }
    }
}
