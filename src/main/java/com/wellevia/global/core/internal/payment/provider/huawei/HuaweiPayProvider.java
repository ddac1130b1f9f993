/*
 * Holds one eagerly created instance of an absent store; getInstance always returns it, and every
 * billing call fails as not available.
 */
package com.wellevia.global.core.internal.payment.provider.huawei;

import com.wellevia.global.core.internal.payment.provider.UnavailablePayProvider;

/**
 * This store's SDK is not in the build, so the store is never available here.
 */
public class HuaweiPayProvider extends UnavailablePayProvider {
    private static final HuaweiPayProvider sInstance = new HuaweiPayProvider();

    public static HuaweiPayProvider getInstance() {
        return sInstance;
    }
}
