/*
 * Builds a GlobalAlertDialog with a message and one OK button, and shows it at once.
 */
package com.wellevia.global.core.utils;

import android.content.Context;

import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.core.ui.view.GlobalAlertDialog;

/**
 * Error dialogs in the SDK's own style (GlobalAlertDialog), which shows on every SDK activity.
 */
public class AlertDialogHelper {
    /**
     * Shows "message code" with an OK button; the callback hears when OK closes the dialog.
     */
    public static void showErrorDialog(Context context, int code, String message, DialogCallback callback) {
        // The code follows the message after a space, so "Failed" and 1001 show as "Failed 1001".
        // The callback runs only on an OK tap, and it is called without a null check.
        new GlobalAlertDialog.Builder(context).setMessage(message + " " + code)
                .setPositiveButton(ResourceUtils.getString(context, "global_lib_alert_ok"), v -> callback.onClose())
                .build().show();
    }

    public interface DialogCallback {
        void onClose();
    }
}
