package com.wellevia.global.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * The date written in another format, e.g. ("20000105", "yyyy.MM.dd", "yyyyMMdd") gives
     * "2000.01.05"; a value that doesn't parse comes back as it is.
     */
    public static String convertFormat(String value, String toFormat, String fromFormat) {
        try {
            return new SimpleDateFormat(toFormat, Locale.US).format(new SimpleDateFormat(fromFormat, Locale.US).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }
}
