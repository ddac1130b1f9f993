/*
 * Gson fills both int flags from the answer, and a field the server leaves out stays 0, which
 * reads as no.
 */
package com.wellevia.global.core.bean;

import com.google.gson.annotations.SerializedName;

/**
 * What the server says of the user for the user center: 1 if it has share codes, 1 if its
 * account can be deleted.
 */
public class UserCenterInfo {
    @SerializedName("shareCodeExist")
    private int shareCodeExist;
    @SerializedName("guestExist")
    private int guestExist;

    public int getShareCodeExist() {
        return shareCodeExist;
    }

    public int getGuestExist() {
        return guestExist;
    }
}
