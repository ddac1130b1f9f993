package com.wellevia.global.base.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * JSON text to and from objects.
 */
public class JsonUtils {
    private static final Gson sGson = new Gson();

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }

    /**
     * The object, or null when the text is no JSON of that type.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return sGson.fromJson(json, type);
        } catch (JsonParseException e) {
            LogUtils.e("JsonUtils cannot read " + json, e);
            return null;
        }
    }
}
