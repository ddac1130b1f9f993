/*
 * Contract for the web activity engine. It covers configuration, showing activity and survey
 * pages, prefetching page resources, sending messages into the page through the JS bridge,
 * fetching activity data, and closing or releasing what is shown.
 */
package com.wellevia.global.core.web;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevia.global.core.web.models.GameUserInfo;

import java.util.HashMap;
import java.util.List;

/**
 * The web activity engine: shows pages in a dialog or in the host's WebView and talks to them
 * through the JS bridge.
 */
public interface IActivity {
    /**
     * This init overload takes a context alongside the configuration; the one-argument form below
     * is deprecated.
     */
    void init(Context context, ActivityConfig activityInit);

    @Deprecated
    void init(ActivityConfig activityInit);

    void showWebViewWithUrl(Activity activity, String url);

    void showSurveyUrl(Activity activity, String url, ActivitySDK.OnWebCloseListener onSurveyCloseListener,
                       ActivitySDK.OnSurveyFinishListener onSurveyFinishListener);

    void preDownloadHtmlResource(Context context, List<String> htmlUrlList);

    void setUniWebView(WebView uniWebView, WebViewClient client);

    void bindUniWebViewToBridge();

    @Deprecated
    void nativeToJs(String type, String json);

    void nativeToJs(String jsonString);

    /**
     * The listener receives the page's answer to this message.
     */
    void nativeToJs(String jsonString, ActivitySDK.OnJsResponseListener listener);

    void nativeToJsUseJSON(String type, HashMap<String, Object> params);

    String sdkVersion();

    void release();

    void close();

    /**
     * Takes the same parameters as ActivitySDK.getActivityData and reports the outcome to the
     * given listener.
     */
    void getActivityData(Context context, String postUrl, String appId, HashMap<String, String> params,
                         boolean usePostParam, boolean override, ActivitySDK.OnActivityDataListener callback);

    void setGameUserInfo(Context context, GameUserInfo gameUserInfo);
}
