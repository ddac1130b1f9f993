/*
 * Builds and shows simple dialogs that the user cannot cancel, each with a single positive button
 * whose label is looked up by string resource name through ResourceUtils. Every builder method
 * passes its dialog to one of two showAlertDialog overloads: one takes the androidx dialog and one
 * takes the framework dialog. Both overloads run the same WindowUtils sequence around show(). Any
 * exception while showing is logged and swallowed, so a caller gets no signal when a dialog fails
 * to appear.
 */
package com.wellevia.global.core.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.net.observer.ResponseObserver;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.base.utils.WindowUtils;

public class AlertDialogUtil {
    /**
     * The three WindowUtils calls surround show() in a fixed order: beforeDialogShow, then show,
     * then afterDialogShow and finishDialogShow. An exception from any step, including a null
     * window, is caught and only logged.
     */
    public static void showAlertDialog(AlertDialog alertDialog) {
        try {
            Window window = alertDialog.getWindow();
            WindowUtils.beforeDialogShow(window);
            alertDialog.show();
            WindowUtils.afterDialogShow(window);
            WindowUtils.finishDialogShow(window);
        } catch (Exception e) {
            LogUtils.e("--AlertDialogUtil--alertDialog show error!", e);
        }
    }

    /**
     * Runs the same sequence as the androidx overload, for callers holding an
     * android.app.AlertDialog.
     */
    public static void showAlertDialog(android.app.AlertDialog alertDialog) {
        try {
            Window window = alertDialog.getWindow();
            WindowUtils.beforeDialogShow(window);
            alertDialog.show();
            WindowUtils.afterDialogShow(window);
            WindowUtils.finishDialogShow(window);
        } catch (Exception e) {
            LogUtils.e("--AlertDialogUtil--alertDialog show error!", e);
        }
    }

    public static void showRetryDialog(Context context, int code, String message, DialogInterface.OnClickListener retryListener) {
        // A network error replaces the given message with the generic prompt hint.
        if (code == ResponseObserver.NETWORK_ERROR) {
            message = ResourceUtils.getString(context, "global_lib_warm_prompt_hint");
        }
        AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(ResourceUtils.getString(context, "global_lib_retry"), retryListener).create();
        // Back presses and outside touches cannot dismiss the dialog, so the retry button is the
        // only way to close it.
        alertDialog.setCancelable(false);
        showAlertDialog(alertDialog);
    }

    public static void showOkDialog(Context context, int code, String message, final OkCallback callback) {
        // The text is the message, a space, then the code, e.g. "Login failed" and 1005 give "Login
        // failed 1005". The callback is invoked on confirm without a null check, so it must not be
        // null.
        showAlertDialog(new AlertDialog.Builder(context).setMessage(message + " " + code).setPositiveButton(ResourceUtils.getString(context, "global_lib_alert_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.onConfirm();
            }
        }).setCancelable(false).create());
    }

    /**
     * Shows the set-password hint with one OK button that passes the click to listener. The dialog
     * cannot be cancelled.
     */
    public static void showSetPasswordDialog(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage(String.valueOf(ResourceUtils.getString(context, "global_lib_set_pwd_hint"))).setCancelable(false).setPositiveButton(ResourceUtils.getString(context, "global_lib_alert_ok"), listener).create();
        showAlertDialog(alertDialog);
    }

    /**
     * Shows the message as given, with an OK button wired to okButton. Back presses and outside
     * touches do not close it.
     */
    public static void showMessageDialog(Context context, String message, DialogInterface.OnClickListener okButton) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage(message).setCancelable(false).setPositiveButton(ResourceUtils.getString(context, "global_lib_alert_ok"), okButton).create();
        showAlertDialog(alertDialog);
    }

    /**
     * Receives the single confirm click from showOkDialog.
     */
    public interface OkCallback {
        /**
         * 确认回调
         */
        void onConfirm();
    }
}
