/*
 * Callback contract for asynchronous requests: a typed result, or a numeric error code with a
 * message.
 */
package com.wellevia.android.library.debugsdk.net;

public interface ResponseCallback<T>
{
    void onSuccess(T data);
    void onError(int errorCode, String msg);
}
