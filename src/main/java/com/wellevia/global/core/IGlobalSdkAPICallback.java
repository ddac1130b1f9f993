package com.wellevia.global.core;

/**
 * Callbacks through which the SDK answers the game.
 */
public interface IGlobalSdkAPICallback {

    interface ILoginCallback {
        void onDisagreePrivacy();

        void onLoginCancel();

        void onLoginFail(int code, String message, String detail);

        void onLoginSuccess(String username, String userId, String token);
    }

    interface ILogoutCallback {
    }
}
