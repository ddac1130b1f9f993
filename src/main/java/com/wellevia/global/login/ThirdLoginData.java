/*
 * A read-only holder for the result of signing in with an outside account. It keeps shared fields
 * (id, auth token, name, email, avatar, code, extra) alongside per-provider values for Google,
 * Apple, Twitter and LINE. The class has getters only, so its methods can read these values but
 * never change them. Each getter returns its field as it is, which is null if nothing has set it.
 */
package com.wellevia.global.login;

/**
 * What a third-party sign-in hands back: the account's id, tokens and profile.
 */
public class ThirdLoginData {
    private String thirdId;
    private String thirdAuthToken;
    private String thirdUsername;
    private String thirdEmail;
    private String thirdAvatar;
    private String googleId;
    private String appleIdToken;
    private String twitterSecret;
    private String lineIdToken;
    private String thirdCode;
    private String extra;

    public String getThirdId() {
        return thirdId;
    }

    public String getThirdAuthToken() {
        return thirdAuthToken;
    }

    public String getThirdUsername() {
        return thirdUsername;
    }

    public String getThirdEmail() {
        return thirdEmail;
    }

    public String getThirdAvatar() {
        return thirdAvatar;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getAppleIdToken() {
        return appleIdToken;
    }

    public String getTwitterSecret() {
        return twitterSecret;
    }

    public String getLineIdToken() {
        return lineIdToken;
    }

    public String getThirdCode() {
        return thirdCode;
    }

    public String getExtra() {
        return extra;
    }
}
