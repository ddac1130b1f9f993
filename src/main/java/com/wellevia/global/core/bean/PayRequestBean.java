/*
 * Holds one purchase request in final fields set once by the constructor. Only the product, the
 * order and the sandbox flag can be read back, and the int flag becomes a boolean when it is read.
 */
package com.wellevia.global.core.bean;

/**
 * What a store pays: the product for the account server's order, for the user's role on a game
 * server; isSandBox 1 pays in the store's test mode.
 */
public class PayRequestBean {
    private final String uid;
    private final String productId;
    private final String orderId;
    private final String roleId;
    private final String serverId;
    private final int isSandBox;

    public PayRequestBean(String uid, String productId, String orderId, String roleId, String serverId, int isSandBox) {
        this.uid = uid;
        this.productId = productId;
        this.orderId = orderId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.isSandBox = isSandBox;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Only the exact value 1 counts as sandbox, so 0, 2 or any other number pays normally.
     */
    public boolean isSandBox() {
        return isSandBox == 1;
    }
}
