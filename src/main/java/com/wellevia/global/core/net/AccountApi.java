package com.wellevia.global.core.net;

import android.content.Context;

import com.wellevia.global.base.net.observer.ResponseObserver;
import com.wellevia.global.core.bean.IpLocationResult;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.PwdCheckResultBean;

import static com.wellevia.global.core.net.ApiRequest.params;

/**
 * Account requests to the SDK's server.
 */
public class AccountApi {

    /**
     * Phone and country code arrive encoded (CodingUtils.encode).
     */
    public static void checkPhonePwdExist(Context context, String phone, String countryCode,
                                          ResponseObserver<PwdCheckResultBean> observer) {
        ApiRequest.post("account/phone/pwd/check", params("phone", phone, "countryCode", countryCode),
                PwdCheckResultBean.class, observer);
    }

    public static void sendPhoneCode(Context context, String phone, String countryCode, String recaptchaToken,
                                     ResponseObserver<Object> observer) {
        ApiRequest.post("account/phone/code/send",
                params("phone", phone, "countryCode", countryCode, "recaptchaToken", recaptchaToken),
                Object.class, observer);
    }

    public static void sendEmailCode(Context context, String email, String recaptchaToken,
                                     ResponseObserver<Object> observer) {
        ApiRequest.post("account/email/code/send", params("email", email, "recaptchaToken", recaptchaToken),
                Object.class, observer);
    }

    public static void loginByPhoneCode(Context context, String phone, String countryCode, String code,
                                        ResponseObserver<LoginBean> observer) {
        ApiRequest.post("account/phone/code/login",
                params("phone", phone, "countryCode", countryCode, "code", code), LoginBean.class, observer);
    }

    public static void loginByEmailCode(Context context, String email, String code,
                                        ResponseObserver<LoginBean> observer) {
        ApiRequest.post("account/email/code/login", params("email", email, "code", code), LoginBean.class, observer);
    }

    public static void loginByPhonePassword(Context context, String phone, String countryCode, String password,
                                            ResponseObserver<LoginBean> observer) {
        ApiRequest.post("account/phone/pwd/login",
                params("phone", phone, "countryCode", countryCode, "password", password), LoginBean.class, observer);
    }

    public static void bindPhone(Context context, String uid, String token, String phone, String countryCode,
                                 String code, ResponseObserver<LoginBean> observer) {
        ApiRequest.post("account/phone/bind", params("uid", uid, "token", token, "phone", phone,
                "countryCode", countryCode, "code", code), LoginBean.class, observer);
    }

    /**
     * The email arrives encoded (CodingUtils.encode).
     */
    public static void bindEmail(Context context, String uid, String token, String email, String code,
                                 ResponseObserver<LoginBean> observer) {
        ApiRequest.post("account/email/bind", params("uid", uid, "token", token, "email", email, "code", code),
                LoginBean.class, observer);
    }

    /**
     * Has the server verify a store purchase for the gateway order before it is consumed.
     */
    public static void verifyOrder(Context context, String gatewayOrderId, String purchaseId, String purchaseToken,
                                   boolean isSubscription, ResponseObserver<Object> observer) {
        ApiRequest.post("pay/order/verify", params("gatewayOrderId", gatewayOrderId, "purchaseId", purchaseId,
                "purchaseToken", purchaseToken, "subscription", String.valueOf(isSubscription)), Object.class, observer);
    }

    /**
     * Where the server places the user by their IP address.
     */
    public static void getIpLocation(Context context, ResponseObserver<IpLocationResult> observer) {
        ApiRequest.post("account/location", params(), IpLocationResult.class, observer);
    }
}
