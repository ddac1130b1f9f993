/*
 * Gathers a third-party account's details through setters only, with no getters. Every field
 * starts null, so a caller fills just the values its sign-in provider supplies and the rest stay
 * null.
 */
package com.wellevia.global.core.bean;

/**
 * A third-party account as the account server takes it for a login or a bind.
 */
public class ThirdInfo {
    /**
     * thirdId and thirdAuthToken are common to every provider, while the fields from googleId to
     * lineIdToken each belong to one provider.
     */
    private String thirdId;
    private String thirdAuthToken;
    private String thirdUsername;
    private String thirdEmail;
    private String thirdAvatar;
    /**
     * A caller for one provider has no reason to set the other providers' fields, which then stay
     * null.
     */
    private String googleId;
    private String appleIdToken;
    private String twitterSecret;
    private String lineIdToken;
    private String thirdCode;
    private String extra;

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public void setThirdAuthToken(String thirdAuthToken) {
        this.thirdAuthToken = thirdAuthToken;
    }

    public void setThirdUsername(String thirdUsername) {
        this.thirdUsername = thirdUsername;
    }

    public void setThirdEmail(String thirdEmail) {
        this.thirdEmail = thirdEmail;
    }

    public void setThirdAvatar(String thirdAvatar) {
        this.thirdAvatar = thirdAvatar;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public void setAppleIdToken(String appleIdToken) {
        this.appleIdToken = appleIdToken;
    }

    public void setTwitterSecret(String twitterSecret) {
        this.twitterSecret = twitterSecret;
    }

    public void setLineIdToken(String lineIdToken) {
        this.lineIdToken = lineIdToken;
    }

    public void setThirdCode(String thirdCode) {
        this.thirdCode = thirdCode;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
