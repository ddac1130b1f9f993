/*
 * Like ApiResponseObserver, a ResponseObserver subtype whose only code passes the Context to its
 * parent.
 */
package com.wellevia.global.core.net.observer.base;

import android.content.Context;

import com.wellevia.global.base.net.observer.ResponseObserver;

public abstract class BaseObserver<T> extends ResponseObserver<T> {

    public BaseObserver(Context context) {
        super(context);
    }
}
