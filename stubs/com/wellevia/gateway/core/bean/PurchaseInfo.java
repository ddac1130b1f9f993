// Stand-in for the store gateway's purchase (the gateway's billing library can't be had).
package com.wellevia.gateway.core.bean;

/**
 * A paid purchase: the store's receipt (JSON) and its signature, which the account server checks
 * before it confirms the order.
 */
public class PurchaseInfo {
    private final String receipt;
    private final String receiptSignature;

    public PurchaseInfo(String receipt, String receiptSignature) {
        this.receipt = receipt;
        this.receiptSignature = receiptSignature;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getReceiptSignature() {
        return receiptSignature;
    }
}
