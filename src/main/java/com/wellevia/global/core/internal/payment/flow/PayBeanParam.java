/*
 * Holds one purchase request unchanged from the moment the game asks until the pay ends. The flow
 * package reads its package-private final fields directly, and PaySessionStore keeps the one in
 * progress. Its toString is what the session log prints.
 */
package com.wellevia.global.core.internal.payment.flow;

import android.content.Context;

import com.wellevia.global.core.IGlobalSdkAPICallback;

/**
 * One purchase the game asked for: who pays, what, for which game order, and the game's callback.
 */
public class PayBeanParam {
    /**
     * The context is held for the whole pay, so the request keeps it reachable until the session
     * is cleared.
     */
    final Context context;
    final String uid;
    final String token;
    final String productId;
    final String gameServerId;
    final String gameRoleId;
    final String gameOrderId;
    final String orderParam;
    final String gameExtraInfo;
    /** Whether the order's answer may ask for the user's age before the pay. */
    final boolean checkPayAge;
    /**
     * The game's callback, which PaySessionStore.getPayCallback hands out while this request is
     * the session.
     */
    final IGlobalSdkAPICallback.IPayCallback payCallback;

    public PayBeanParam(Context context, String uid, String token, String productId, String gameServerId,
                        String gameRoleId, String gameOrderId, String orderParam, String gameExtraInfo,
                        boolean checkPayAge, IGlobalSdkAPICallback.IPayCallback payCallback) {
        this.context = context;
        this.uid = uid;
        this.token = token;
        this.productId = productId;
        this.gameServerId = gameServerId;
        this.gameRoleId = gameRoleId;
        this.gameOrderId = gameOrderId;
        this.orderParam = orderParam;
        this.gameExtraInfo = gameExtraInfo;
        this.checkPayAge = checkPayAge;
        this.payCallback = payCallback;
    }

    /**
     * Leaves out the token.
     */
    @Override
    public String toString() {
        return "PayBeanParam{uid=" + uid + ", productId=" + productId + ", gameServerId=" + gameServerId
                + ", gameRoleId=" + gameRoleId + ", gameOrderId=" + gameOrderId + ", checkPayAge=" + checkPayAge + "}";
    }
}
