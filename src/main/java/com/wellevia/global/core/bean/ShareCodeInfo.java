/*
 * Gson fills the code from the answer's shareCode field, and it stays null when that field is
 * absent.
 */
package com.wellevia.global.core.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A share code of the user's account.
 */
public class ShareCodeInfo {
    @SerializedName("shareCode")
    private String shareCode;

    public String getShareCode() {
        return shareCode;
    }
}
