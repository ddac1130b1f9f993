/*
 * Builds each request to the SDK server as a flat string map and hands it to ApiRequest.post,
 * together with a path, the result class and the caller's observer. No method waits for or returns
 * a result, so every outcome reaches the caller through the observer. Requests for a logged-in
 * user add uid and token, and the age requests also add ticket, next to their own fields. The
 * class holds no state and enforces no call order. Every store order goes through the private
 * createOrder, and the store wrappers differ only in the channel string.
 */
package com.wellevia.global.core.net;

import android.content.Context;

import com.wellevia.global.base.net.observer.ResponseObserver;
import com.wellevia.global.core.bean.ConfirmOrderBean;
import com.wellevia.global.core.bean.CreateOrderBean;
import com.wellevia.global.core.bean.UserPrivacyResultBean;
import com.wellevia.global.core.bean.user_privacy.AgeAuthenticityResult;
import com.wellevia.global.core.bean.user_privacy.AgeAuthenticityUrlResult;
import com.wellevia.global.core.bean.user_privacy.KidUpdateAge;
import com.wellevia.global.core.bean.user_privacy.UserAgeAuthenticityStatus;
import com.wellevia.global.core.bean.user_privacy.UserPrivacyMap;

import java.util.HashMap;
import java.util.Map;

import static com.wellevia.global.core.net.ApiRequest.params;

/**
 * Age agreement and age verification requests to the SDK's server, and the pay orders.
 */
public class UserAgeApi {

    /**
     * Asks for the user's verification status. The credentials go as the fields uid, token and
     * ticket, and UserAgeAuthenticityStatus.class is the type handed to the observer.
     */
    public static void getUserAgeAuthenticityStatus(Context context, String uid, String token, String ticket,
                                                    ResponseObserver<UserAgeAuthenticityStatus> observer) {
        ApiRequest.post("age/status", params("uid", uid, "token", token, "ticket", ticket),
                UserAgeAuthenticityStatus.class, observer);
    }

    /**
     * Requests the address of the verification page; optionalOperation is sent as a field of the
     * same name next to the three credentials.
     */
    public static void getAgeAuthenticityUrl(Context context, String uid, String token, String ticket,
                                             String optionalOperation,
                                             ResponseObserver<AgeAuthenticityUrlResult> observer) {
        ApiRequest.post("age/url", params("uid", uid, "token", token, "ticket", ticket,
                "optionalOperation", optionalOperation), AgeAuthenticityUrlResult.class, observer);
    }

    /**
     * Sends the same four fields as getAgeAuthenticityUrl; only the path and the result type
     * differ.
     */
    public static void getAgeAuthenticityResult(Context context, String uid, String token, String ticket,
                                                String optionalOperation,
                                                ResponseObserver<AgeAuthenticityResult> observer) {
        ApiRequest.post("age/result", params("uid", uid, "token", token, "ticket", ticket,
                "optionalOperation", optionalOperation), AgeAuthenticityResult.class, observer);
    }

    /**
     * Sends the age the user gave (age, birthDate or ageScopeId in ageParams).
     */
    public static void updateKidAge(Context context, String uid, String token, String ticket,
                                    Map<String, String> ageParams, ResponseObserver<KidUpdateAge> observer) {
        // Copies ageParams into a new HashMap, so the merge below never changes the caller's map.
        // ageParams must not be null, because the HashMap copy constructor throws on null.
        Map<String, String> request = new HashMap<>(ageParams);
        // putAll writes the credentials over the copy, so a uid, token or ticket key already in
        // ageParams is replaced. For example, ageParams {age=12, uid=x} with the argument uid u1
        // sends age=12, uid=u1, token and ticket.
        request.putAll(params("uid", uid, "token", token, "ticket", ticket));
        ApiRequest.post("age/kid/update", request, KidUpdateAge.class, observer);
    }

    /**
     * Carries no user credentials; the only fields are the country code and the country name.
     */
    public static void requestAgeAgreement(Context context, String countryCode, String countryName,
                                           ResponseObserver<UserPrivacyMap> observer) {
        ApiRequest.post("age/agreement", params("countryCode", countryCode, "countryName", countryName),
                UserPrivacyMap.class, observer);
    }

    /**
     * The user accepts the agreement's terms (textCheckboxIds, the ticked ids) for the country
     * (countryCode).
     */
    public static void readUserPrivacy(Context context, String uid, String token, String ticket,
                                       Map<String, String> privacyParams,
                                       ResponseObserver<UserPrivacyResultBean> observer) {
        // Same merge as updateKidAge: privacyParams is copied, never changed, and must be
        // non-null.
        Map<String, String> request = new HashMap<>(privacyParams);
        // The credentials override same-named keys, so textCheckboxIds and countryCode pass as
        // given, while uid, token and ticket always come from the arguments.
        request.putAll(params("uid", uid, "token", token, "ticket", ticket));
        ApiRequest.post("age/privacy/read", request, UserPrivacyResultBean.class, observer);
    }

    // --- Pay orders ---

    /**
     * Creates the account server's order for the user's purchase of a product through a store
     * channel; price and currency are the store's.
     */
    private static void createOrder(String channel, String uid, String gameOrderId, String roleId, String serverId,
                                    String orderParam, String price, String currency, String productId, String title,
                                    String token, String extra, ResponseObserver<CreateOrderBean> observer) {
        // Sends twelve fields under their own names, with no ticket, unlike the age requests.
        // price goes as a string, so no number formatting happens here.
        ApiRequest.post("pay/order/create", params("channel", channel, "uid", uid, "token", token,
                "gameOrderId", gameOrderId, "roleId", roleId, "serverId", serverId, "orderParam", orderParam,
                "price", price, "currency", currency, "productId", productId, "title", title, "extra", extra),
                CreateOrderBean.class, observer);
    }

    /**
     * Each store wrapper below only fixes the channel string and forwards its other arguments to
     * createOrder in the same order; the channel field is the only difference between them.
     */
    public static void createHuaweiOrder(Context context, String uid, String gameOrderId, String roleId, String serverId,
                                    String orderParam, String price, String currency, String productId, String title,
                                    String token, String extra, ResponseObserver<CreateOrderBean> observer) {
        createOrder("huawei", uid, gameOrderId, roleId, serverId, orderParam, price, currency, productId, title, token, extra, observer);
    }

    public static void createHonorOrder(Context context, String uid, String gameOrderId, String roleId, String serverId,
                                    String orderParam, String price, String currency, String productId, String title,
                                    String token, String extra, ResponseObserver<CreateOrderBean> observer) {
        createOrder("honor", uid, gameOrderId, roleId, serverId, orderParam, price, currency, productId, title, token, extra, observer);
    }

    public static void createFlexionOrder(Context context, String uid, String gameOrderId, String roleId, String serverId,
                                    String orderParam, String price, String currency, String productId, String title,
                                    String token, String extra, ResponseObserver<CreateOrderBean> observer) {
        createOrder("flexion", uid, gameOrderId, roleId, serverId, orderParam, price, currency, productId, title, token, extra, observer);
    }

    public static void createXsollaOrder(Context context, String uid, String gameOrderId, String roleId, String serverId,
                                    String orderParam, String price, String currency, String productId, String title,
                                    String token, String extra, ResponseObserver<CreateOrderBean> observer) {
        createOrder("xsolla", uid, gameOrderId, roleId, serverId, orderParam, price, currency, productId, title, token, extra, observer);
    }

    public static void createSamsungOrder(Context context, String uid, String gameOrderId, String roleId, String serverId,
                                    String orderParam, String price, String currency, String productId, String title,
                                    String token, String extra, ResponseObserver<CreateOrderBean> observer) {
        createOrder("samsung", uid, gameOrderId, roleId, serverId, orderParam, price, currency, productId, title, token, extra, observer);
    }

    public static void createRuStoreOrder(Context context, String uid, String gameOrderId, String roleId, String serverId,
                                    String orderParam, String price, String currency, String productId, String title,
                                    String token, String extra, ResponseObserver<CreateOrderBean> observer) {
        createOrder("rustore", uid, gameOrderId, roleId, serverId, orderParam, price, currency, productId, title, token, extra, observer);
    }

    public static void createTapTapOrder(Context context, String uid, String gameOrderId, String roleId, String serverId,
                                    String orderParam, String price, String currency, String productId, String title,
                                    String token, String extra, ResponseObserver<CreateOrderBean> observer) {
        createOrder("taptap", uid, gameOrderId, roleId, serverId, orderParam, price, currency, productId, title, token, extra, observer);
    }

    public static void createStoreOrder(Context context, String uid, String gameOrderId, String roleId, String serverId,
                                    String orderParam, String price, String currency, String productId, String title,
                                    String token, String extra, ResponseObserver<CreateOrderBean> observer) {
        createOrder("store", uid, gameOrderId, roleId, serverId, orderParam, price, currency, productId, title, token, extra, observer);
    }

    public static void createAltStoreOrder(Context context, String uid, String gameOrderId, String roleId, String serverId,
                                    String orderParam, String price, String currency, String productId, String title,
                                    String token, String extra, ResponseObserver<CreateOrderBean> observer) {
        // The channel strings are case-sensitive literals sent as they are, so this one keeps its
        // capital S. Editing any literal changes the channel field the server receives.
        createOrder("altStore", uid, gameOrderId, roleId, serverId, orderParam, price, currency, productId, title, token, extra, observer);
    }

    /**
     * Confirms the paid order (sdkOrderId) with the store's receipt and its signature.
     */
    public static void confirmOrder(Context context, long time, String uid, String gameOrderId, String roleId,
                                    String serverId, String sdkOrderId, String token, String signature, String receipt,
                                    ResponseObserver<ConfirmOrderBean> observer) {
        // time is the only field that is not a string, and String.valueOf turns it into decimal
        // text, e.g. 42L becomes "42". The signature and the receipt are passed next to the ids.
        ApiRequest.post("pay/order/confirm", params("time", String.valueOf(time), "uid", uid, "token", token,
                "gameOrderId", gameOrderId, "roleId", roleId, "serverId", serverId, "sdkOrderId", sdkOrderId,
                "signature", signature, "receipt", receipt), ConfirmOrderBean.class, observer);
    }

    /**
     * Unlike confirmOrder, this sends no user credentials, only the two order ids.
     */
    public static void confirmXsollaOrder(Context context, String gatewayOrderId, String sdkOrderId,
                                          ResponseObserver<ConfirmOrderBean> observer) {
        ApiRequest.post("pay/order/xsolla/confirm", params("gatewayOrderId", gatewayOrderId, "sdkOrderId", sdkOrderId),
                ConfirmOrderBean.class, observer);
    }

    // --- user center and web activities ---

    /**
     * Deletes the user's account (from the user center).
     */
    public static void deleteUser(Context context, String uid, String token, String deviceId,
                                  ResponseObserver<Object> observer) {
        // With Object.class as the result type, the reply is taken untyped, so an observer can
        // rely only on success versus error.
        ApiRequest.post("account/delete", params("uid", uid, "token", token, "deviceId", deviceId),
                Object.class, observer);
    }
}
