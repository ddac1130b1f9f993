/*
 * Gson-mapped response carrying two URL strings, url and closeUrl, exposed only through getters
 * with no parsing or checks.
 */
package com.wellevia.global.core.bean.user_privacy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AgeAuthenticityUrlResult {

    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("closeUrl")
    @Expose
    private String closeUrl;

    public String getCloseUrl() {
        return closeUrl;
    }

    public String getUrl() {
        return url;
    }
}
