package com.wellevia.global.core.bean;

import android.content.Context;
import android.os.Build;

import com.wellevia.global.base.ApplicationHolder;
import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.base.utils.JsonUtils;
import com.wellevia.global.core.utils.TokenCipher;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What the SDK tells web pages and servers about this client.
 */
public class Header {

    /**
     * The app id, package, device id, system, model and language as one JSON object.
     */
    public static String getHeaderJson() {
        Context context = ApplicationHolder.getContext();
        Map<String, String> header = new LinkedHashMap<>();
        header.put("appId", UpdateConfigManager.getInstance().getAppId());
        header.put("packageName", context.getPackageName());
        header.put("deviceId", TokenCipher.getDeviceId(context));
        header.put("os", "android");
        header.put("osVersion", Build.VERSION.RELEASE);
        header.put("model", Build.MODEL);
        header.put("language", Locale.getDefault().toLanguageTag());
        return JsonUtils.toJson(header);
    }
}
