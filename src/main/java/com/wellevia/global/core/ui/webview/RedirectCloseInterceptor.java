/*
 * Closes the hosting screen when a WebView navigation targets one of a set of configured URL
 * prefixes. Both onShouldOverrideUrlLoading overloads turn the request into a URL string and test
 * it with shouldClose against a private list filled at construction. On a match they call close,
 * which stops loading, notifies the optional listener with the matched URL and finishes the
 * Activity, then report the load as handled.
 */
package com.wellevia.global.core.ui.webview;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 匹配URL后关闭WebView的WebView拦截器
 */
public class RedirectCloseInterceptor extends BaseWebViewInterceptor {

    /**
     * Filled once by the constructor with the entries of the caller's list, so later changes to
     * that list do not affect matching.
     */
    private final List<String> matchUrls = new ArrayList<>();

    public RedirectCloseInterceptor(List<String> matchUrls, OnClosedByRedirectListener listener) {
        if (matchUrls != null) {
            this.matchUrls.addAll(matchUrls);
        }
        this.listener = listener;
    }

    private void close(WebView view, String matchedUrl) {
        view.stopLoading();
        Activity activity = (Activity) view.getContext();
        // Runs before finish(), so the listener hears of the close first.
        if (listener != null) {
            listener.onClosedByRedirect(matchedUrl);
        }
        if (activity != null) {
            activity.finish();
        }
    }

    private final OnClosedByRedirectListener listener;

    /**
     * 判断是否需要关闭WebView
     * @param url 匹配URL
     * @return true 关闭
     */
    private boolean shouldClose(String url) {
        if (url == null) {
            return false;
        }

        for (String matchUrl : matchUrls) {
            if (matchUrl == null){
                continue;
            }
            if (url.equals(matchUrl) || url.startsWith(matchUrl)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onShouldOverrideUrlLoading(WebView view, String url) {
        if (shouldClose(url)) {
            close(view, url);
            return true;
        }
        return false;
    }

    @Override
    public boolean onShouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String urlString = String.valueOf(request.getUrl());
        if (urlString != null && shouldClose(urlString)) {
            close(view, urlString);
            return true;
        }

        return false;
    }

    public interface OnClosedByRedirectListener {
        void onClosedByRedirect(String matchedUrl);
    }
}
