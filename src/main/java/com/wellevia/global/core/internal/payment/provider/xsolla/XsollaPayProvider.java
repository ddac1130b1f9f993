/*
 * Single instance of an unavailable store provider; getInstance returns it, and every purchase
 * call reports the store as not supported.
 */
package com.wellevia.global.core.internal.payment.provider.xsolla;

import com.wellevia.global.core.internal.payment.provider.UnavailablePayProvider;

/**
 * This store's SDK is not in the build, so the store is never available here.
 */
public class XsollaPayProvider extends UnavailablePayProvider {
    private static final XsollaPayProvider sInstance = new XsollaPayProvider();

    public static XsollaPayProvider getInstance() {
        return sInstance;
    }
}
