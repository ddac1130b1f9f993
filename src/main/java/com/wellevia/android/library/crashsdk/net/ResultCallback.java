/*
 * Receives the parsed service response, or an error message on failure.
 */
package com.wellevia.android.library.crashsdk.net;

import com.wellevia.android.library.crashsdk.net.json.ResponseJSON;

public interface ResultCallback {
    void onSuccess(ResponseJSON responseJson);

    void onError(String error);
}
