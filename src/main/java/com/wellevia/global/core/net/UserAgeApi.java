package com.wellevia.global.core.net;

import android.content.Context;

import com.wellevia.global.base.net.observer.ResponseObserver;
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
 * Age agreement and age verification requests to the SDK's server.
 */
public class UserAgeApi {

    public static void getUserAgeAuthenticityStatus(Context context, String uid, String token, String ticket,
                                                    ResponseObserver<UserAgeAuthenticityStatus> observer) {
        ApiRequest.post("age/status", params("uid", uid, "token", token, "ticket", ticket),
                UserAgeAuthenticityStatus.class, observer);
    }

    public static void getAgeAuthenticityUrl(Context context, String uid, String token, String ticket,
                                             String optionalOperation,
                                             ResponseObserver<AgeAuthenticityUrlResult> observer) {
        ApiRequest.post("age/url", params("uid", uid, "token", token, "ticket", ticket,
                "optionalOperation", optionalOperation), AgeAuthenticityUrlResult.class, observer);
    }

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
        Map<String, String> request = new HashMap<>(ageParams);
        request.putAll(params("uid", uid, "token", token, "ticket", ticket));
        ApiRequest.post("age/kid/update", request, KidUpdateAge.class, observer);
    }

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
        Map<String, String> request = new HashMap<>(privacyParams);
        request.putAll(params("uid", uid, "token", token, "ticket", ticket));
        ApiRequest.post("age/privacy/read", request, UserPrivacyResultBean.class, observer);
    }
}
