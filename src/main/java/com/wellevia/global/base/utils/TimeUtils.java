package com.wellevia.global.base.utils;

public class TimeUtils {

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
