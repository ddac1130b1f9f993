/*
 * Carries a temporary credential set that Gson fills by reflection from the JSON keys in the
 * annotations; with no getters, setters or toString override, nothing in this class hands the
 * fields out.
 */
package com.wellevia.global.core.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QualifiedUserAwsToken {
    @SerializedName("currentTime")
    @Expose
    private String currentTime;
    @SerializedName("expiration")
    @Expose
    private long expiration;
    @SerializedName("accessKeyId")
    @Expose
    private String accessKeyId;
    @SerializedName("secretAccessKey")
    @Expose
    private String secretAccessKey;
    @SerializedName("sessionToken")
    @Expose
    private String sessionToken;
}
