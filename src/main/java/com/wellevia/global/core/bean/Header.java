/*
 * Builds the client description, as a JSON string, each time the SDK's web pages ask for it.
 */
package com.wellevia.global.core.bean;

import android.content.Context;
import android.os.Build;

import com.wellevia.global.base.ApplicationHolder;
import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.core.utils.DeviceUtil;
import com.wellevia.global.core.utils.LocaleUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client the SDK's web pages are opened from, as a JSON object: the app, its package, the
 * device and the language.
 */
public class Header {

    public static String getHeaderJson() {
        Context context = ApplicationHolder.getContext();
        JSONObject header = new JSONObject();
        // The object is built fresh on every call from the application context, so a changed
        // locale shows up in the next header.
        try {
            header.put("appId", UpdateConfigManager.getInstance().getAppId())
                    .put("packageName", context.getPackageName())
                    .put("osType", DeviceUtil.getOsType())
                    .put("osVersion", Build.VERSION.RELEASE)
                    .put("model", Build.MODEL)
                    .put("ndid", DeviceUtil.getNdid(context))
                    .put("language", LocaleUtil.toLocaleTag(LocaleUtil.getLocale(context)));
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers need no try block and a
            // failure never turns into an empty header.
            throw new IllegalStateException(e);
        }
        return header.toString();
    }
}
