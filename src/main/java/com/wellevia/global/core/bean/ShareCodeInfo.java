package com.wellevia.global.core.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A share code of the user's account.
 */
public class ShareCodeInfo {
    @SerializedName("shareCode")
    private String shareCode;
    @SerializedName("createTime")
    private long createTime;

    public String getShareCode() {
        return shareCode;
    }

    public long getCreateTime() {
        return createTime;
    }
}
