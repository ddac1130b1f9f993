/*
 * Holds one device from the user's login history as Gson reads it: the device id and the model
 * name.
 */
package com.wellevia.global.core.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A device the user logged in on.
 */
public class DeviceInfo {
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("model")
    private String model;

    public String getDeviceId() {
        return deviceId;
    }

    public String getModel() {
        return model;
    }
}
