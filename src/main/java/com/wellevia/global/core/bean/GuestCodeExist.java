/*
 * Wraps the server's one-field answer about a scanned QR code.
 */
package com.wellevia.global.core.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Whether a scanned QR code is known to the server: 1 yes, 0 no.
 */
public class GuestCodeExist {
    @SerializedName("exist")
    private int exist;

    public int getExist() {
        return exist;
    }

    @Override
    public String toString() {
        // For logs only; shows the raw flag, such as GuestCodeExist{exist=1}.
        return "GuestCodeExist{exist=" + exist + "}";
    }
}
