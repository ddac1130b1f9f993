// Stand-in for the device's camera reading a QR code (no camera here): the start and the tests
// say what the next scan sees, as the user holding the phone to a code would: a text, a failure
// of the camera, or nothing (the user closes the camera, also when nothing was said).
package com.wellevia.stub;

import android.app.Activity;

public final class QrCamera {
    /** What a scan reports. */
    public interface Listener {
        void onRead(String text);

        void onError(int code, String message);

        void onCancel();
    }

    private static String sText;
    private static String sError;

    private QrCamera() {
    }

    /** The next scan reads this text. */
    public static synchronized void willRead(String text) {
        sText = text;
        sError = null;
    }

    /** The next scan fails with this message. */
    public static synchronized void willFail(String message) {
        sText = null;
        sError = message;
    }

    /** Scans once over the activity; what was said is used up. */
    public static void scan(Activity activity, Listener listener) {
        String text;
        String error;
        synchronized (QrCamera.class) {
            text = sText;
            error = sError;
            sText = null;
            sError = null;
        }
        if (text != null) {
            listener.onRead(text);
        } else if (error != null) {
            listener.onError(-1, error);
        } else {
            listener.onCancel();
        }
    }
}
