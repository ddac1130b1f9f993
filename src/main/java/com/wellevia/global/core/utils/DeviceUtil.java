/*
 * Reports the device to the SDK's servers as a fixed OS code for Android and the ANDROID_ID, which
 * it reads from the system's secure settings through the context's content resolver.
 */
package com.wellevia.global.core.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The device as the SDK's servers know it.
 */
public class DeviceUtil {
    /** The SDK's servers number Android 1. */
    private static final int OS_TYPE_ANDROID = 1;

    /**
     * The value is always 1, whatever the Android version.
     */
    public static int getOsType() {
        return OS_TYPE_ANDROID;
    }

    /**
     * The device's id for this app (Android's ANDROID_ID).
     */
    public static String getNdid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
