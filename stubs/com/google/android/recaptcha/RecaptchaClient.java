// Stand-in for Google's reCAPTCHA client (a verification service that can't be had): every action
// is answered with a token that names the site key and the action, with no check of the user.
package com.google.android.recaptcha;

import android.content.Context;

public class RecaptchaClient {
    private final String siteKey;

    private RecaptchaClient(String siteKey) {
        this.siteKey = siteKey;
    }

    public static RecaptchaClient getClient(Context context, String siteKey) {
        return new RecaptchaClient(siteKey);
    }

    public String execute(String action) {
        return "stand-in:" + siteKey + ":" + action;
    }
}
