/*
 * Callback contract that delivers either a typed result or a plain text message.
 */
package com.wellevia.android.library.debugsdk.net;

public interface DataCallback<T>
{
    void onSuccess(T data);
    void onMessage(String message);
}
