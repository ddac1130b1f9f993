package com.wellevia.global.base.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class JsonUtil2 {
    private static final Gson sGson = new Gson();

    /**
     * The JSON read as that type, or null when it is not such JSON.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return sGson.fromJson(json, type);
        } catch (JsonParseException e) {
            LogUtils.w("JsonUtil2 cannot read " + json + ": " + e.getMessage());
            return null;
        }
    }
}
