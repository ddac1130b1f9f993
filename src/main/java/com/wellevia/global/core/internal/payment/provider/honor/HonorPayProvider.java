/*
 * Single shared instance of a store missing from this build: consume, query and pay all fail at
 * once with the not-available error.
 */
package com.wellevia.global.core.internal.payment.provider.honor;

import com.wellevia.global.core.internal.payment.provider.UnavailablePayProvider;

/**
 * This store's SDK is not in the build, so the store is never available here.
 */
public class HonorPayProvider extends UnavailablePayProvider {
    private static final HonorPayProvider sInstance = new HonorPayProvider();

    public static HonorPayProvider getInstance() {
        return sInstance;
    }
}
