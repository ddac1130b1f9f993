/*
 * Turns AppsFlyer deep links into pending parameter strings keyed by host plus path. Links come
 * from two sources: the deep link listener installed by subscribeDeepLink, and conversion data on
 * a non-organic first launch, which is used only while no deep link has been handled.
 * parseDeepLink builds a small JSON object from the link's query, stores it in pendingLinks and
 * passes it to the tracker; getPendingLink reads it back and can consume it. All state is static
 * and shared, and resetState returns it to its starting values.
 */
package com.wellevia.global.core.moudle.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.moudle.record.RecordManager;

import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class AFOneLink {

    /**
     * Maps host + path of a parsed link to its JSON parameter string; a newer link with the same
     * key overwrites the older one.
     */
    private static final Map<String, String> pendingLinks = new HashMap<>();
    /**
     * Set from the listener's parse result or by markDeepLinkHandled; while true, conversion data
     * produces no links.
     */
    private static volatile boolean deepLinkHandled;
    private static volatile boolean deepLinkSubscribed;
    private static LinkTracker tracker = new RecordingLinkTracker();

    public static void subscribeDeepLink() {
        // Keeps a second listener from being installed; resetState clears this flag.
        if (deepLinkSubscribed) {
            return;
        }
        deepLinkSubscribed = true;

        //Installs deep link callback listener
        AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
            @Override
            public void onDeepLinking(DeepLinkResult deepLinkResult) {
                LogUtils.debug("subscribeForDeepLink:" + deepLinkResult.toString());
                DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
                if (dlStatus == DeepLinkResult.Status.FOUND) {
                    com.appsflyer.deeplink.DeepLink deepLinkObj = deepLinkResult.getDeepLink();
                    if (deepLinkObj == null) {
                        return;
                    }
                    String deepLinkValue = deepLinkObj.getDeepLinkValue();
                    if (TextUtils.isEmpty(deepLinkValue)) {
                        return;
                    }
                    // A failed parse stores false here, so conversion data can still supply the
                    // link afterwards.
                    deepLinkHandled = parseDeepLink(deepLinkValue, deepLinkObj.getStringValue("link"));
                }
            }
        });
    }

    public static AppsFlyerConversionListener createConversionListener() {
        return new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionDataMap) {
                LogUtils.debug("onConversionDataSuccess:" + conversionDataMap.toString());
                handleConversionData(conversionDataMap);
                RecordManager.getSdkRecorder().recordConversion("success", conversionDataMap);
            }

            @Override
            public void onConversionDataFail(final String errorMessage) {
                RecordManager.getSdkRecorder().recordConversion("fail", new HashMap<String, Object>() {
                    {
                        put("error", errorMessage);
                    }
                });
            }
        };
    }

    /**
     * True only when af_status is exactly "Non-organic" and is_first_launch parses as true. Values
     * are compared as strings, so a Boolean true also passes through String.valueOf.
     */
    private static boolean isNonOrganicFirstLaunch(Map<String, Object> conversionDataMap) {
        if (conversionDataMap == null) {
            return false;
        }
        String afStatus = toStringSafe(conversionDataMap.get(KEY_AF_STATUS));
        String isFirstLaunch = toStringSafe(conversionDataMap.get(KEY_IS_FIRST_LAUNCH));
        return !TextUtils.isEmpty(afStatus)
                && NON_ORGANIC.equals(afStatus)
                && Boolean.parseBoolean(isFirstLaunch);
    }

    // Deeplink活动的Intent
    public static void setActivityIntent(Activity activity, Intent intent) {
        activity.setIntent(intent);
    }

    public static String getPendingLink(String path, boolean isConsume) {
        String link = pendingLinks.get(path);
        if (isConsume) {
            pendingLinks.remove(path);
        }
        return link == null ? "" : link;
    }

    static void resetState() {
        pendingLinks.clear();
        deepLinkHandled = false;
        deepLinkSubscribed = false;
        tracker = new RecordingLinkTracker();
    }

    static void markDeepLinkHandled() {
        deepLinkHandled = true;
    }

    static void handleConversionData(Map<String, Object> conversionDataMap) {
        // Skipped once a deep link has been handled, so a listener result takes priority over
        // conversion data; this path does not set deepLinkHandled itself.
        if (deepLinkHandled || !isNonOrganicFirstLaunch(conversionDataMap)) {
            return;
        }
        String deeplink = toStringSafe(conversionDataMap.get(KEY_DEEP_LINK_VALUE));
        if (isBlank(deeplink)) {
            return;
        }
        String link = toStringSafe(conversionDataMap.get("link"));
        // When the conversion data has no link value, the deep link value is passed in its place,
        // so the blank-link check in parseDeepLink passes.
        parseDeepLink(deeplink, isBlank(link) ? deeplink : link);
    }

    static void setTracker(LinkTracker customTracker) {
        // Null restores the default recording tracker.
        tracker = customTracker == null ? new RecordingLinkTracker() : customTracker;
    }

    static boolean parseDeepLink(String deepLinkValue, String link) {
        try {
            if (isBlank(link)) {
                return false;
            }

            URI uri = new URI(deepLinkValue);
            String host = uri.getHost() == null ? "" : uri.getHost();
            String path = uri.getPath() == null ? "" : uri.getPath();

            StringBuilder paramsBuilder = new StringBuilder("{");
            String query = uri.getRawQuery();
            if (!isBlank(query)) {
                String[] pairs = query.split("&");
                for (int i = 0; i < pairs.length; i++) {
                    // Splits on the first '=' only, so a value may contain '='; a key without '='
                    // gets an empty value. Keys and values are decoded before they are escaped.
                    String[] kv = pairs[i].split("=", 2);
                    String key = urlDecode(kv[0]);
                    String value = kv.length > 1 ? urlDecode(kv[1]) : "";
                    if (i > 0) {
                        paramsBuilder.append(",");
                    }
                    paramsBuilder.append("\"")
                            .append(escapeJson(key))
                            .append("\":\"")
                            .append(escapeJson(value))
                            .append("\"");
                }
            }
            paramsBuilder.append("}");

            String params = paramsBuilder.toString();
            pendingLinks.put(host + path, params);
            tracker.track(deepLinkValue, params);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.length() == 0;
    }

    private static String urlDecode(String value) throws Exception {
        return URLDecoder.decode(value == null ? "" : value, "UTF-8");
    }

    private static String escapeJson(String value) {
        if (value == null) {
            return "";
        }
        // Backslashes are escaped first so the backslashes added before quotes are not doubled;
        // other characters are left as they are.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String toStringSafe(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Receives every successfully parsed link; setTracker can replace the default.
     */
    interface LinkTracker {
        void track(String deepLinkValue, String params);
    }

    /**
     * Default tracker, which reports each link to both the platform recorder and the SDK recorder.
     */
    private static class RecordingLinkTracker implements LinkTracker {
        @Override
        public void track(String deepLinkValue, String params) {
            RecordManager.getPlatformRecorder().trackDeepLink(deepLinkValue, params);
            RecordManager.getSdkRecorder().recordDeepLink(deepLinkValue, params);
        }
    }

    // 非自然流量
    private static final String NON_ORGANIC = "Non-organic";
    // 归因状态
    private static final String KEY_AF_STATUS = "af_status";
    // 是否首次启动
    private static final String KEY_IS_FIRST_LAUNCH = "is_first_launch";
    private static final String KEY_DEEP_LINK_VALUE = "deep_link_value";
}
