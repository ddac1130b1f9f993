/*
 * Gets an optional reCAPTCHA token for a named action and passes it to the matching AccountApi
 * request. The token is fetched on the calling thread, before the request is queued for the I/O
 * thread.
 */
package com.wellevia.global.core.moudle.recaptcha;

import android.app.Activity;

import com.google.android.recaptcha.RecaptchaClient;
import com.wellevia.global.base.net.observer.ResponseObserver;
import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.net.AccountApi;

/**
 * Sends verification codes with a reCAPTCHA token, so the server can tell people from scripts.
 */
public class RecaptchaManager {

    private static String token(Activity activity, boolean needRecaptcha, String action) {
        if (!needRecaptcha) {
            // No check is wanted, so the server gets an empty token.
            return "";
        }
        // The site key is read from UpdateConfigManager on each call, and the action string names
        // the step the token is made for.
        return RecaptchaClient.getClient(activity, UpdateConfigManager.getInstance().getRecaptchaSiteKey())
                .execute(action);
    }

    public static void sendPhoneVerifyCode(Activity activity, String phone, String countryCode, boolean needRecaptcha,
                                           ResponseObserver<Object> observer) {
        AccountApi.sendPhoneCode(activity, phone, countryCode, token(activity, needRecaptcha, "send_phone_code"),
                observer);
    }

    public static void sendEmailVerifyCode(Activity activity, String uid, String token, String email,
                                           boolean needRecaptcha, ResponseObserver<Object> observer) {
        AccountApi.sendEmailCode(activity, email, token(activity, needRecaptcha, "send_email_code"), observer);
    }

    // --- user center and web activities ---

    /**
     * Asks the server, with a reCAPTCHA token, for a new guest account on the user's device.
     */
    public static void verifyWithRecaptcha(Activity activity, String token, String uid, boolean needRecaptcha,
                                           ResponseObserver<LoginBean> observer) {
        // The parameter token is the account token. token(...) still calls the method, because
        // Java keeps method names and variable names apart.
        AccountApi.createGuest(activity, uid, token, token(activity, needRecaptcha, "create_guest"), observer);
    }
}
