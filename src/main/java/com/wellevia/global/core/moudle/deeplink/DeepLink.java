/*
 * Reads deep links that arrive as intents with a configured custom-scheme prefix and records them
 * as events, together with any link data stored by DLComponent. An incoming event is recorded at
 * once when the SDK has logged in; before login it is parked on SdkManager and recorded when
 * flushPendingDeepLink is called. isDeepLinkResolvable checks whether any activity handles that
 * prefix.
 */
package com.wellevia.global.core.moudle.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.wellevia.component.dl.DLComponent;
import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.base.utils.JsonUtils;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.record.RecordManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Facebook DeepLink的相关操作
 */

public class DeepLink {

    private static final String TAG = "--DeepLink--";

    public static void handleIncomingIntent(Intent intent) {
        // Deep Link 参数初始化
        DeepLinkData deepLinkData = parseDeepLinkIntent(intent);
        if (deepLinkData == null) {
            // Even without a usable intent link, stored link data is still reported once the SDK
            // has logged in.
            if (SdkManager.getInstance().hasLoggedIn()) {
                reportStoredDeepLink();
            }
            return;
        }
        // 系统内已经进行过登录操作
        if (SdkManager.getInstance().hasLoggedIn()) {
            reportStoredDeepLink();
            recordDeepLink(deepLinkData.getEventName(), deepLinkData.getParams());
        } else {
            // Before login the event is held on SdkManager and only recorded by
            // flushPendingDeepLink.
            SdkManager.getInstance().setPendingDeepLinkData(deepLinkData);
        }
    }

    public static void flushPendingDeepLink() {
        // Stored link data is reported first, then the parked event, which is cleared afterwards
        // so it is recorded only once.
        reportStoredDeepLink();
        DeepLinkData deepLinkData = SdkManager.getInstance().getPendingDeepLinkData();
        if (deepLinkData != null) {
            recordDeepLink(deepLinkData.getEventName(), deepLinkData.getParams());
            SdkManager.getInstance().setPendingDeepLinkData(null);
        }
    }

    private static DeepLinkData parseDeepLinkIntent(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return null;
        }
        Uri uri = intent.getData();
        // The prefix is "wp" plus the configured app id plus "://event"; links that do not start
        // with it are ignored.
        String requiredPrefix = "wp" + UpdateConfigManager.getInstance().get("facebookAppId", "") + "://event";
        String link = uri.toString();
        if (TextUtils.isEmpty(link) || !link.startsWith(requiredPrefix)) {
            return null;
        }

        String eventName = uri.getQueryParameter(KEY_EVENT_NAME);
        if (TextUtils.isEmpty(eventName)) {
            return null;
        }
        DeepLinkData deepLinkData = new DeepLinkData();
        deepLinkData.setEventName(eventName);

        // Parameters are taken from the raw link text without URL decoding. A map is set only when
        // there are at least two pairs, counting the eventName pair. Pairs without '=' are
        // dropped. Example: "...?eventName=open&level=3" gives {eventName=open, level=3}, while
        // "...?eventName=open" leaves params unset.
        int paramsIndex = link.indexOf("?");
        if (paramsIndex != -1) {
            String[] params = link.substring(paramsIndex + 1).split("&");
            if (params.length >= 2) {
                Map<String, String> paramsMap = new HashMap<>(16);
                for (int i = 0; i < params.length; i++) {
                    String[] pair = params[i].split("=");
                    if (pair.length >= 2) {
                        paramsMap.put(pair[0], pair[1]);
                    }
                }
                deepLinkData.setParams(paramsMap);
            }
        }
        LogUtils.d(TAG + "deepLink data : " + deepLinkData.toString());
        return deepLinkData;
    }

    private static void recordDeepLink(String eventName, Map<String, String> parameters) {
        RecordManager.getInstance().trackDeepLinkEvent(eventName, parameters);
        RecordManager.getInstance().recordDeepLinkEvent(eventName, parameters);
    }

    private static void reportStoredDeepLink() {
        String linkName = KEY_ACTIVITY;
        // The label defaults to "activity" and is replaced by the "shortlink" value when the
        // stored JSON has one; the raw JSON string is recorded unchanged.
        String dlActivityData = DLComponent.getData(KEY_ACTIVITY, false);
        if (TextUtils.isEmpty(dlActivityData)) {
            return;
        }
        HashMap<String, String> deepLinkMap = JsonUtils.fromJson(dlActivityData,
                new TypeToken<HashMap<String, String>>() {
                }.getType());
        if (deepLinkMap != null && !TextUtils.isEmpty(deepLinkMap.get("shortlink"))) {
            linkName = deepLinkMap.get("shortlink");
        }
        RecordManager.getInstance().recordDeepLink(linkName, dlActivityData);
        RecordManager.getInstance().trackDeepLink(linkName, dlActivityData);
    }

    /**
     * Builds a VIEW intent for the prefix and asks the package manager for a handler; any
     * exception is logged and treated as resolvable.
     */
    public static boolean isDeepLinkResolvable(Context context) {
        String requiredPrefix = "wp" + UpdateConfigManager.getInstance().get("facebookAppId", "") + "://event";
        try {
            Intent deepLinkTestIntent = new Intent();
            deepLinkTestIntent.setAction(Intent.ACTION_VIEW);
            Uri testUri = Uri.parse(requiredPrefix);
            deepLinkTestIntent.setData(testUri);
            return deepLinkTestIntent.resolveActivity(context.getPackageManager()) != null;
        } catch (Exception e) {
            LogUtils.e(TAG + e.getMessage());
            return true;
        }
    }

    private static final String KEY_ACTIVITY = "activity";
    private static final String KEY_EVENT_NAME = "eventName";
}
