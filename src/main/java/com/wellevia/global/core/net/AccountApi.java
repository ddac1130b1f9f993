/*
 * One static method per server call. Each names an endpoint path, flattens its arguments into a
 * string map with ApiRequest.params, and gives ApiRequest.post the type that the answer's data is
 * parsed into. Nothing blocks the caller: post runs the call on an I/O thread, and the
 * ResponseObserver receives code, message and data on the main thread. Values go out as given, so
 * any encoding named in a comment happens before the call. Only downloadFile returns an
 * Observable, and it goes to a full address instead of the server.
 */
package com.wellevia.global.core.net;

import android.content.Context;

import com.wellevia.global.base.net.observer.ResponseObserver;
import com.wellevia.global.core.bean.IpLocationResult;
import com.wellevia.global.core.bean.LoginBean;
import com.google.gson.reflect.TypeToken;
import com.wellevia.global.core.bean.DeviceInfo;
import com.wellevia.global.core.bean.GuestCodeExist;
import com.wellevia.global.core.bean.PwdCheckResultBean;
import com.wellevia.global.core.bean.ShareCodeInfo;
import com.wellevia.global.core.bean.UserCenterInfo;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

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
        // The map keys become the JSON field names of the request body.
        ApiRequest.post("account/phone/pwd/check", params("phone", phone, "countryCode", countryCode),
                PwdCheckResultBean.class, observer);
    }

    public static void sendPhoneCode(Context context, String phone, String countryCode, String recaptchaToken,
                                     ResponseObserver<Object> observer) {
        // recaptchaToken is "" when RecaptchaManager skips the check. Object.class lets Gson parse
        // any data into its generic form, and data that is absent or null reaches the observer as
        // null.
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
        // The answer's data becomes a LoginBean, the same type that every login and bind call here
        // returns.
        ApiRequest.post("account/phone/code/login",
                params("phone", phone, "countryCode", countryCode, "code", code), LoginBean.class, observer);
    }

    public static void loginByEmailCode(Context context, String email, String code,
                                        ResponseObserver<LoginBean> observer) {
        // The email form of loginByPhoneCode, with no country code.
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
        // params takes only strings, so the subscription flag goes as "true" or "false".
        // PurchaseCallback passes the purchase id as both purchaseId and purchaseToken.
        ApiRequest.post("pay/order/verify", params("gatewayOrderId", gatewayOrderId, "purchaseId", purchaseId,
                "purchaseToken", purchaseToken, "subscription", String.valueOf(isSubscription)), Object.class, observer);
    }

    /**
     * Where the server places the user by their IP address.
     */
    public static void getIpLocation(Context context, ResponseObserver<IpLocationResult> observer) {
        // params() with no arguments gives an empty map, so the body is {}.
        ApiRequest.post("account/location", params(), IpLocationResult.class, observer);
    }

    // --- user center and web activities ---

    /**
     * A file (e.g. an image a page shares) from any address.
     */
    public static Observable<ResponseBody> downloadFile(Context context, String url) {
        // Goes straight to ApiRequest.get. The address is used whole, with no server URL in front,
        // and no X-Client-Data header is sent.
        return ApiRequest.get(url);
    }

    /**
     * What the user center shows of the user (share codes, deletable account).
     */
    public static void getUserCenterInfo(Context context, String uid, String token,
                                         ResponseObserver<UserCenterInfo> observer) {
        // Sends the same uid/token pair as the other user-center calls; the data becomes a
        // UserCenterInfo.
        ApiRequest.post("account/center/info", params("uid", uid, "token", token), UserCenterInfo.class, observer);
    }

    /**
     * Sets the password of the user's phone accounts (encrypted with CodingUtils.encrypt).
     */
    public static void setPassword(Context context, String uid, String token, String password,
                                   ResponseObserver<LoginBean> observer) {
        // Same key and answer type as resetPassword, but with no old password.
        ApiRequest.post("account/password/set", params("uid", uid, "token", token, "password", password),
                LoginBean.class, observer);
    }

    public static void resetPassword(Context context, String uid, String token, String newPassword,
                                     String oldPassword, ResponseObserver<LoginBean> observer) {
        // The new password travels under the key "password", the same key setPassword uses, and
        // the old one under "oldPassword".
        ApiRequest.post("account/password/reset", params("uid", uid, "token", token,
                "password", newPassword, "oldPassword", oldPassword), LoginBean.class, observer);
    }

    /**
     * Whether the scanned code is a login waiting for a confirmation (exist 1).
     */
    public static void checkQrCodeExist(Context context, String qrCode, ResponseObserver<GuestCodeExist> observer) {
        // Sends only the scanned code, with no uid or token.
        ApiRequest.post("account/qr/check", params("qrCode", qrCode), GuestCodeExist.class, observer);
    }

    /**
     * Logs the device that shows the code in as the user.
     */
    public static void confirmQrLogin(Context context, String uid, String token, String qrCode,
                                      ResponseObserver<Object> observer) {
        ApiRequest.post("account/qr/confirm", params("uid", uid, "token", token, "qrCode", qrCode),
                Object.class, observer);
    }

    public static void getDevices(Context context, String uid, String token,
                                  ResponseObserver<List<DeviceInfo>> observer) {
        // The anonymous TypeToken subclass keeps the generic type List<DeviceInfo> at run time, so
        // Gson builds DeviceInfo elements instead of generic maps.
        ApiRequest.post("account/devices", params("uid", uid, "token", token),
                new TypeToken<List<DeviceInfo>>() { }.getType(), observer);
    }

    public static void removeDevice(Context context, String uid, String token, String deviceId,
                                    ResponseObserver<Object> observer) {
        ApiRequest.post("account/device/remove", params("uid", uid, "token", token, "deviceId", deviceId),
                Object.class, observer);
    }

    /**
     * A new share code: another player logs in to this account with it.
     */
    public static void createShareCode(Context context, String uid, String token,
                                       ResponseObserver<ShareCodeInfo> observer) {
        ApiRequest.post("account/sharecode/create", params("uid", uid, "token", token), ShareCodeInfo.class, observer);
    }

    public static void getShareCodes(Context context, String uid, String token,
                                     ResponseObserver<List<ShareCodeInfo>> observer) {
        // Same TypeToken pattern as getDevices, for a list of ShareCodeInfo.
        ApiRequest.post("account/sharecode/list", params("uid", uid, "token", token),
                new TypeToken<List<ShareCodeInfo>>() { }.getType(), observer);
    }

    public static void removeShareCode(Context context, String uid, String token, String shareCode,
                                       ResponseObserver<Object> observer) {
        // Names the code to remove by its value, together with the uid and token.
        ApiRequest.post("account/sharecode/remove", params("uid", uid, "token", token, "shareCode", shareCode),
                Object.class, observer);
    }

    /**
     * A new guest account for the user's device, made with a reCAPTCHA token.
     */
    public static void createGuest(Context context, String uid, String token, String recaptchaToken,
                                   ResponseObserver<LoginBean> observer) {
        // token is the account's token, and recaptchaToken is the one from RecaptchaManager, which
        // may be empty; the answer's data becomes a LoginBean.
        ApiRequest.post("account/guest/create", params("uid", uid, "token", token, "recaptchaToken", recaptchaToken),
                LoginBean.class, observer);
    }
}
