package com.wellevia.global.base.utils;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class LogUtils {
    private static final String TAG = "GlobalSDK";

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
