/*
 * Keeps the single purchase in progress in a static field that the flow reads at each step. set
 * replaces any earlier session without notice, and getPayCallback returns null once the session is
 * cleared.
 */
package com.wellevia.global.core.internal.payment.flow;

import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.IGlobalSdkAPICallback;

/**
 * The purchase under way; one at a time. Every step reads it again, so a cleared session stops
 * the steps still to come.
 */
class PaySessionStore {
    private static PayBeanParam sSession;

    static PayBeanParam get() {
        return sSession;
    }

    static void set(PayBeanParam payBeanParam) {
        sSession = payBeanParam;
    }

    static void clear() {
        sSession = null;
    }

    static IGlobalSdkAPICallback.IPayCallback getPayCallback() {
        return sSession == null ? null : sSession.payCallback;
    }

    /**
     * The purchase waits on the user (an age screen or prompt) and goes on from there.
     */
    static void markPending() {
        // Only logs the session; the session itself stays unchanged.
        LogUtils.d(PayOrchestrator.LOG_TAG + "pay session waits on the user: " + sSession);
    }
}
