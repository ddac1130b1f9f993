/*
 * Wraps a login callback so that every outcome first clears the SDK's login-in-progress flag and
 * then forwards the call. Cancel, failure and success are also recorded through LoginRecordManager
 * just before forwarding, but only when a delegate exists. A privacy refusal is forwarded without
 * being recorded.
 */
package com.wellevia.global.core.decorator;

import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.record.LoginRecordManager;

public class LoginCallbackDecorator implements IGlobalSdkAPICallback.ILoginCallback {

    private IGlobalSdkAPICallback.ILoginCallback delegate;

    public LoginCallbackDecorator(IGlobalSdkAPICallback.ILoginCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onDisagreePrivacy() {
        // The flag is cleared before the null check, so it is reset even when no delegate is
        // present.
        resetLoginState();
        if (delegate != null) {
            delegate.onDisagreePrivacy();
        }
    }

    @Override
    public void onLoginCancel() {
        resetLoginState();
        if (delegate != null) {
            LoginRecordManager.getInstance().recordLoginCancel();
            delegate.onLoginCancel();
        }
    }

    @Override
    public void onLoginFail(int errorCode, String cpErrMsg, String errorMsg) {
        resetLoginState();
        if (delegate != null) {
            // The record uses the caller-facing message cpErrMsg, not errorMsg.
            recordFailure(errorCode, cpErrMsg);
            delegate.onLoginFail(errorCode, cpErrMsg, errorMsg);
        }
    }

    @Override
    public void onLoginSuccess(String username, String userId, String token) {
        resetLoginState();
        if (delegate != null) {
            LoginRecordManager.getInstance().recordLoginSuccess();
            delegate.onLoginSuccess(username, userId, token);
        }
    }

    private void resetLoginState() {
        SdkManager.getInstance().setLoginInProgress(false);
    }

    /**
     * Static so that failures can also be recorded outside a decorator; the numeric code is stored
     * as text, so 1002 becomes "1002".
     */
    public static void recordFailure(int code, String msg) {
        LoginRecordManager.getInstance().recordLoginFail(String.valueOf(code), msg);
    }
}
