/*
 * Adds nothing to ResponseObserver: subclasses implement its callbacks, and the Context goes
 * straight to it.
 */
package com.wellevia.global.core.net.observer.base;

import android.content.Context;

import com.wellevia.global.base.net.observer.ResponseObserver;

public abstract class ApiResponseObserver<T> extends ResponseObserver<T> {

    public ApiResponseObserver(Context context) {
        super(context);
    }
}
