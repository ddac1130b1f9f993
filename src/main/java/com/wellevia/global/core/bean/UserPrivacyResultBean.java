/*
 * Gson fills every field from the keys named in the annotations. Fields the server leaves out keep
 * 0 or null, so a null guardian message and page means no guardian step and a null loginResult
 * means no new login was issued.
 */
package com.wellevia.global.core.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to the accepted agreement: the user's age as it now stands, a guardian's
 * block message or consent page when a guardian must act first, and the login to continue with
 * when the server issued a new one.
 */
public class UserPrivacyResultBean {
    @SerializedName("age")
    private int age;
    /**
     * Kept as the raw int; UserInfo treats the same kind of flag as adult only when it equals 1.
     */
    @SerializedName("isAdult")
    private int isAdult;
    @SerializedName("ageCountryCode")
    private String ageCountryCode;
    @SerializedName("guardianBlockMsg")
    private String guardianBlockMsg;
    @SerializedName("guardianUrl")
    private String guardianUrl;
    @SerializedName("loginResult")
    private LoginBean loginResult;

    public int getAge() {
        return age;
    }

    public int getIsAdult() {
        return isAdult;
    }

    public String getAgeCountryCode() {
        return ageCountryCode;
    }

    public String getGuardianBlockMsg() {
        return guardianBlockMsg;
    }

    public String getGuardianUrl() {
        return guardianUrl;
    }

    public LoginBean getLoginResult() {
        return loginResult;
    }
}
