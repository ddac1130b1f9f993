package com.wellevia.global.core;

import android.app.Activity;
import android.content.Context;

import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.common.Constant;
import com.wellevia.global.core.internal.payment.flow.PayBeanParam;
import com.wellevia.global.core.internal.payment.flow.PayOrchestrator;
import com.wellevia.global.core.manager.SdkManager;

import java.util.ArrayList;

/**
 * What the game (or a web page's JS action) asks of the SDK's pay: a purchase and the store's
 * product list. Both run on an Activity: on another context the purchase fails with
 * COMMON_CONTEXT_INVALID and the product list's query fails.
 */
public class GlobalSDKGamePlatform {
    private static final GlobalSDKGamePlatform sInstance = new GlobalSDKGamePlatform();

    public static GlobalSDKGamePlatform getInstance() {
        return sInstance;
    }

    /**
     * Buys the product for the logged-in user's game order; orderParam and extraInfo go to the
     * account server with the order.
     */
    public void gameAddCash(Context context, String productId, String gameOrderId, String roleId, String serverId,
                            String orderParam, String extraInfo, IGlobalSdkAPICallback.IPayCallback callback) {
        if (!(context instanceof Activity)) {
            callback.onPayFail(ErrorCode.SdkError.COMMON_CONTEXT_INVALID.code, ErrorCode.SdkError.COMMON_CONTEXT_INVALID.message);
            return;
        }
        PayOrchestrator.initPayProvider((Activity) context, new InitParam());
        UserInfo user = SdkManager.getInstance().getUserInfo();
        PayOrchestrator.startPay(new PayBeanParam(context, SdkManager.getInstance().getUid(),
                user == null ? "" : user.getToken(), productId, serverId, roleId, gameOrderId, orderParam, extraInfo,
                Constant.isCheckPayAge(), callback));
    }

    /**
     * The store's products of those ids.
     */
    public void getProductList(Context context, ArrayList<String> productIds, IGlobalSdkAPICallback.IGetProductsCallback callback) {
        if (!(context instanceof Activity)) {
            callback.onQueryFail();
            return;
        }
        PayOrchestrator.initPayProvider((Activity) context, new InitParam());
        PayOrchestrator.queryProducts((Activity) context, productIds, true, callback);
    }
}
