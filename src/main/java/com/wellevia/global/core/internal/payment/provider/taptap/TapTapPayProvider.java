/*
 * Eager singleton for a store not carried here, inheriting the immediate not-available failure for
 * consume, query and pay.
 */
package com.wellevia.global.core.internal.payment.provider.taptap;

import com.wellevia.global.core.internal.payment.provider.UnavailablePayProvider;

/**
 * This store's SDK is not in the build, so the store is never available here.
 */
public class TapTapPayProvider extends UnavailablePayProvider {
    private static final TapTapPayProvider sInstance = new TapTapPayProvider();

    public static TapTapPayProvider getInstance() {
        return sInstance;
    }
}
