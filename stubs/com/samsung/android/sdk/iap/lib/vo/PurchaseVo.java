// Stand-in for the Samsung in-app purchase library (not served by the package registries); see
// helper/IapHelper.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paid purchase; its JSON (item, purchase id, pass-through parameter) is the receipt.
 */
public class PurchaseVo {
    private final String itemId;
    private final String purchaseId;
    private final String passThroughParam;

    /**
     * Built from three fields here; Samsung's PurchaseVo takes the store's JSON, which
     * getJsonString returns.
     */
    public PurchaseVo(String itemId, String purchaseId, String passThroughParam) {
        this.itemId = itemId;
        this.purchaseId = purchaseId;
        this.passThroughParam = passThroughParam;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getJsonString() {
        try {
            return new JSONObject().put("itemId", itemId).put("purchaseId", purchaseId)
                    .put("passThroughParam", passThroughParam).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
