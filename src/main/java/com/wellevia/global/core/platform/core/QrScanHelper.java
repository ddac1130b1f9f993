/*
 * Passes each outcome of QrCamera.scan on to the SDK callback.
 */
package com.wellevia.global.core.platform.core;

import android.app.Activity;

import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.stub.QrCamera;

/**
 * Reads a QR code with the device's camera.
 */
public class QrScanHelper {

    public static void startScan(Activity activity, IGlobalSdkAPICallback.IQrScanResultCallback callback) {
        // Each listener method maps one to one: the text read goes to onSuccess, an error's code
        // and message go to onFail unchanged, and a cancel goes to cancel.
        QrCamera.scan(activity, new QrCamera.Listener() {
            @Override
            public void onRead(String text) {
                callback.onSuccess(text);
            }

            @Override
            public void onError(int code, String message) {
                callback.onFail(code, message);
            }

            @Override
            public void onCancel() {
                callback.cancel();
            }
        });
    }
}
