/*
 * Wraps a type and a payload into one JSON envelope string for the page. build parses its payload
 * from text, buildFromMap converts a map, and both pass the result to message, which produces the
 * final string.
 */
package com.wellevia.global.core.web.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The messages the native side sends the page: {"type": type, "data": data}.
 */
public class JsMessageUtils {

    /**
     * data is a JSON text; one that does not parse is sent as a string.
     */
    public static String build(String type, String json) {
        Object data = json;
        try {
            // A null json becomes JSON null, "[1,2]" becomes an array and "42" a number, while
            // "{bad" throws and is kept as the string "{bad".
            data = json == null ? JSONObject.NULL : new org.json.JSONTokener(json).nextValue();
        } catch (JSONException e) {
            // sent as the string it is
        }
        return message(type, data);
    }

    public static String buildFromMap(String type, HashMap<String, Object> params) {
        // A null map sends data as JSON null, the same as build with a null json.
        return message(type, params == null ? JSONObject.NULL : new JSONObject(params));
    }

    private static String message(String type, Object data) {
        JSONObject message = new JSONObject();
        try {
            message.put("type", type);
            message.put("data", data);
        } catch (JSONException e) {
            // Rethrown unchecked, so neither public builder forces its callers to catch
            // JSONException.
            throw new IllegalArgumentException(e);
        }
        return message.toString();
    }
}
