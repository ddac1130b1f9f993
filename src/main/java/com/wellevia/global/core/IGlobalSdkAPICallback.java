package com.wellevia.global.core;

import com.wellevia.gateway.core.bean.Product;

import java.util.HashMap;
import java.util.List;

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
