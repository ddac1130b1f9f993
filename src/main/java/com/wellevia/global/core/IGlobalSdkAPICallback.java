/*
 * Groups the callback interfaces the game implements to hear the outcome of SDK calls: login and
 * logout, web pages, sharing, the user center, customer service, QR scanning, payment, product
 * queries and location.
 */
package com.wellevia.global.core;

import com.wellevia.gateway.core.bean.Product;

import java.util.HashMap;
import java.util.List;

/**
 * Callbacks through which the SDK answers the game.
 */
public interface IGlobalSdkAPICallback {

    /**
     * Login has four outcomes: refusing the privacy terms and cancelling each get their own call,
     * and a failure carries a code, a message and a detail.
     */
    interface ILoginCallback {
        void onDisagreePrivacy();

        void onLoginCancel();

        void onLoginFail(int code, String message, String detail);

        void onLoginSuccess(String username, String userId, String token);
    }

    interface ILogoutCallback {
        /**
         * The user was logged out by the SDK ("ui_switch": switch account; "delete_user").
         */
        void onLogoutSuccess(String reason);
    }

    // --- user center and web activities ---

    /**
     * What became of the web activity page the game opened.
     */
    interface IGetActivityDetailCallback {
        void onFail(int code, String message);

        /**
         * An action of the page that the SDK does not handle itself (its JSON).
         */
        void onJsAction(String content);

        void onWebClose();
    }

    interface ISurveyCallback {
        void onWebClose();

        void onFinish(String url, String status);
    }

    /**
     * shareOtherPlatforms calls onShareSuccess once the share sheet starts, and onShareFail when
     * no activity can show it.
     */
    interface IShareCallback {
        void onShareSuccess();

        void onShareFail();

        void onShareCancel();
    }

    /**
     * openUserCenterBySdkView reports onOpenFail only when its server request fails.
     */
    interface IOpenUserCenterCallback {
        void onOpenSuccess();

        void onOpenFail();
    }

    /**
     * Answered by whether AIHelpDesk.open returned true for the chat or the FAQ view.
     */
    interface IOpenAIHelpCallback {
        void onOpenSuccess();

        void onOpenFail();
    }

    interface IQrScanResultCallback {
        void onFail(int code, String message);

        void onSuccess(String qrCode);

        void cancel();
    }

    interface IPayCallback {
        void onPaySuccess();

        void onPayCancel();

        void onPayFail(int code, String message);
    }

    interface IGetProductsCallback {
        void onQuerySuccess(List<Product> products);

        void onQueryFail();
    }

    /**
     * The user's location by the keys of ConvertUtil.ipLocationToMap ("countryAbbr", ...).
     */
    interface IGetUserLocationInfoCallback {
        void onFinish(HashMap<String, String> map);
    }
}
