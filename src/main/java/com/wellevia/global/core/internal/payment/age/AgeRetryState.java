/*
 * Reads what a failed age check asks for next from the server's result: the current country's
 * input type and country code. parse is the only way to build one, so a null result, or a result
 * without a current country, gives an empty state. In that state hasAgeType and hasCountryCode
 * report nothing, getAgeType returns 0 and isSupported accepts it.
 */
package com.wellevia.global.core.internal.payment.age;

import android.text.TextUtils;

import com.wellevia.global.core.bean.user_privacy.AgeAgreement;
import com.wellevia.global.core.bean.user_privacy.AgeAuthenticityResult;

/**
 * What a failed age verification asks for next: the age input type and the country of its
 * current country, when it names them.
 */
public class AgeRetryState {
    private final Integer ageType;
    private final String countryCode;

    private AgeRetryState(Integer ageType, String countryCode) {
        this.ageType = ageType;
        this.countryCode = countryCode;
    }

    /**
     * Never null; a null result names nothing.
     */
    public static AgeRetryState parse(AgeAuthenticityResult result) {
        if (result == null || result.getCurrentCountry() == null) {
            return new AgeRetryState(null, null);
        }
        return new AgeRetryState(result.getCurrentCountry().getType(), result.getCurrentCountry().getCountryCode());
    }

    /**
     * Whether the pay's age screen has an input for the type asked for: birthday (1), age range
     * (3) or slider (6). No type keeps the current input.
     */
    public boolean isSupported() {
        // A null type passes, so an empty state keeps the screen as it is; any other type, such as
        // 2, gives false.
        return ageType == null || ageType == AgeAgreement.TYPE_BIRTHDAY_SELECTOR || ageType == AgeAgreement.TYPE_AGE_SCOPE
                || ageType == AgeAgreement.TYPE_SEEKBAR;
    }

    public boolean hasAgeType() {
        return ageType != null;
    }

    /**
     * The type asked for, 0 when none is named.
     */
    public int getAgeType() {
        return ageType == null ? 0 : ageType;
    }

    public boolean hasCountryCode() {
        return !TextUtils.isEmpty(countryCode);
    }

    public String getCountryCode() {
        return countryCode;
    }
}
