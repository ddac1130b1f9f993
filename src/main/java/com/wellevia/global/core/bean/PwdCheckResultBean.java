/*
 * Gson fills the one int from the answer's exist field, and a missing field leaves 0.
 */
package com.wellevia.global.core.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Whether a phone account has a password: 1 yes, 0 no.
 */
public class PwdCheckResultBean {
    @SerializedName("exist")
    private int exist;

    public int getExist() {
        return exist;
    }
}
