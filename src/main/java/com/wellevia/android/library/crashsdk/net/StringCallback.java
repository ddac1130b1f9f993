/*
 * Callback with one method that receives a response as a string.
 */
package com.wellevia.android.library.crashsdk.net;

public interface StringCallback {

    void onResponse(String response);
}
