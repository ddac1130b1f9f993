/*
 * One shared provider for a store this build lacks; its billing calls fail at once, and init and
 * login do nothing.
 */
package com.wellevia.global.core.internal.payment.provider.rustore;

import com.wellevia.global.core.internal.payment.provider.UnavailablePayProvider;

/**
 * This store's SDK is not in the build, so the store is never available here.
 */
public class RustorePayProvider extends UnavailablePayProvider {
    private static final RustorePayProvider sInstance = new RustorePayProvider();

    public static RustorePayProvider getInstance() {
        return sInstance;
    }
}
