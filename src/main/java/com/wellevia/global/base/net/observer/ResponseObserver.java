package com.wellevia.global.base.net.observer;

import android.content.Context;

import com.wellevia.global.base.utils.LogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives one server answer on the main thread: onSuccess with its data when the server
 * accepted the request, otherwise onError with the server's code and message, or -1 when the
 * server could not be reached.
 */
public abstract class ResponseObserver<T> implements Observer<ResponseObserver.Response<T>> {
    public static final int NETWORK_ERROR = -1;

    protected Context mContext;

    public ResponseObserver(Context context) {
        mContext = context;
    }

    /**
     * The server's answer: code 0 with data, or another code with its message.
     */
    public static class Response<T> {
        public final int code;
        public final String message;
        public final T data;

        public Response(int code, String message, T data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    protected abstract void onSuccess(T data);

    protected abstract void onError(int code, String message);

    /**
     * Names the caller in the request log.
     */
    protected abstract String setTag();

    @Override
    public void onSubscribe(Disposable d) {
        LogUtils.d("request from " + setTag());
    }

    @Override
    public void onNext(Response<T> response) {
        if (response.code == 0) {
            onSuccess(response.data);
        } else {
            onError(response.code, response.message);
        }
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.e("request from " + setTag() + " failed", e);
        onError(NETWORK_ERROR, e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
