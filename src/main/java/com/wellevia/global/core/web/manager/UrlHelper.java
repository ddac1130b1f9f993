/*
 * Splits a page URL's query into the opening mode and everything else: getOpenType pulls the
 * openType value, and getOpenParams gathers every other parameter into JSON. Each method parses
 * the URL on its own, so they can be called in either order.
 */
package com.wellevia.global.core.web.manager;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads how a page is opened from its URL: the "openType" query parameter and the other ones.
 */
public class UrlHelper {
    public static final String OPEN_TYPE = "openType";

    /**
     * The open type, "" when the URL has none.
     */
    public static String getOpenType(String url) {
        String type = Uri.parse(url).getQueryParameter(OPEN_TYPE);
        // A missing parameter (null) and an empty value are both returned as "", e.g.
        // "page?openType=" gives "".
        return TextUtils.isEmpty(type) ? "" : type;
    }

    /**
     * The URL's other query parameters as one JSON object, or null when it has none.
     */
    public static JSONObject getOpenParams(String url) {
        Uri uri = Uri.parse(url);
        JSONObject params = new JSONObject();
        try {
            for (String name : uri.getQueryParameterNames()) {
                if (!OPEN_TYPE.equals(name)) {
                    // Names come from a set, and getQueryParameter gives the first value of a
                    // name, so "?a=1&a=2" puts a = "1".
                    params.put(name, uri.getQueryParameter(name));
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return params.length() == 0 ? null : params;
    }
}
