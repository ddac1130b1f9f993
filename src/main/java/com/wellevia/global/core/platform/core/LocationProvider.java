/*
 * Requests the IP-based location from the account server and answers the callback on both success
 * and error. An error yields an empty map rather than an error code.
 */
package com.wellevia.global.core.platform.core;

import android.content.Context;

import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.IpLocationResult;
import com.wellevia.global.core.net.AccountApi;
import com.wellevia.global.core.net.observer.base.ApiResponseObserver;
import com.wellevia.global.core.utils.ConvertUtil;

import java.util.HashMap;

/**
 * Where the user is, as the account server places them; an error gives an empty map.
 */
public class LocationProvider {

    public static void getUserLocationInfo(Context context, IGlobalSdkAPICallback.IGetUserLocationInfoCallback callback) {
        AccountApi.getIpLocation(context, new ApiResponseObserver<IpLocationResult>(context) {
            @Override
            protected void onSuccess(IpLocationResult data) {
                // ConvertUtil.ipLocationToMap turns the result into the map the callback receives.
                callback.onFinish(ConvertUtil.ipLocationToMap(data));
            }

            @Override
            protected void onError(int code, String message) {
                LogUtils.e("---LocationProvider--- getIpLocation fail: code:" + code + " errorMsg:" + message);
                // Passes a fresh empty map, not null, so callers can read it without a null check;
                // the failure itself shows only in the log.
                callback.onFinish(new HashMap<>());
            }

            @Override
            protected String setTag() {
                // Tags the request with the context's string form, tying it to that context.
                return context.toString();
            }
        });
    }
}
