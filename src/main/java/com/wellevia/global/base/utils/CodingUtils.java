package com.wellevia.global.base.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class CodingUtils {

    /**
     * Base64 of the UTF-8 text, the form the account server takes such values in.
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
