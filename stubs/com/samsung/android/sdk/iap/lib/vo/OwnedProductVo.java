// Stand-in for the Samsung in-app purchase library (not served by the package registries); see
// helper/IapHelper.
package com.samsung.android.sdk.iap.lib.vo;

/**
 * A paid item the user holds until it is consumed.
 */
public class OwnedProductVo {
    private final String itemId;
    private final String purchaseId;
    private final String passThroughParam;

    public OwnedProductVo(String itemId, String purchaseId, String passThroughParam) {
        this.itemId = itemId;
        this.purchaseId = purchaseId;
        this.passThroughParam = passThroughParam;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }

    /** Every item here is consumable. */
    public boolean getIsConsumable() {
        // Fixed true, unlike the library, which reports false for items that are not consumable.
        return true;
    }
}
