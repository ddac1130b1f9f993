/*
 * Lets SDK screens end the waiting pay by forwarding to PayOrchestrator: complete resumes it after
 * the age check, and cancel ends it.
 */
package com.wellevia.global.core.internal.payment.facade;

import com.wellevia.global.core.internal.payment.flow.PayOrchestrator;

/**
 * How the SDK's screens end the pay that waits on them.
 */
public class PaymentFacade {

    /**
     * The user's age is verified: the pay goes on.
     */
    public static void complete() {
        PayOrchestrator.onAgeVerified();
    }

    public static void cancel() {
        PayOrchestrator.cancelCurrentPay();
    }
}
