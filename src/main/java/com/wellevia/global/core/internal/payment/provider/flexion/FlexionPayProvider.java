package com.wellevia.global.core.internal.payment.provider.flexion;

import com.wellevia.global.core.internal.payment.provider.UnavailablePayProvider;

/**
 * This store's SDK is not in the build, so the store is never available here.
 */
public class FlexionPayProvider extends UnavailablePayProvider {
    private static final FlexionPayProvider sInstance = new FlexionPayProvider();

    public static FlexionPayProvider getInstance() {
        return sInstance;
    }
}
