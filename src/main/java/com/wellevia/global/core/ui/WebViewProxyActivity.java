/*
 * Starts this activity with BaseFragmentWebView as its page, passing the URL and nav-bar flag as
 * arguments. The interceptors go through a static list rather than the intent, and the page reads
 * them when it starts.
 */
package com.wellevia.global.core.ui;

import android.app.Activity;
import android.os.Bundle;

import com.wellevia.global.core.ui.webview.BaseFragmentWebView;
import com.wellevia.global.core.ui.webview.WebViewInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's in-app browser: shows a page in BaseFragmentWebView.
 */
public class WebViewProxyActivity extends ActivityLogin {
    /**
     * The interceptors of the page being opened; the page takes them when it starts.
     */
    public static List<WebViewInterceptor> webViewInterceptors = new ArrayList<>();

    /**
     * Opening another page clears the static list first, so only the latest call's interceptors
     * remain; a null list leaves none.
     */
    public static void openUrl(Activity activity, String url, boolean showNavBar, List<WebViewInterceptor> interceptors) {
        webViewInterceptors.clear();
        if (interceptors != null) {
            webViewInterceptors.addAll(interceptors);
        }
        Bundle bundle = new Bundle();
        bundle.putString(BaseFragmentWebView.EXTRA_WEBVIEW_URL, url);
        bundle.putBoolean(BaseFragmentWebView.EXTRA_SHOW_NAVBAR, showNavBar);
        // getIntent, inherited from ActivityLogin, gets this activity class, the page class and
        // the bundle.
        activity.startActivity(getIntent(activity, WebViewProxyActivity.class, BaseFragmentWebView.class, bundle));
    }
}
