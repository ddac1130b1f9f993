package com.wellevia.global.core.ui.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * WebView 拦截器
 */
public interface WebViewInterceptor {

    /**
     * 拦截 URL 加载
     *
     * @return 是否拦截，true 表示拦截，false 表示不拦截
     */
    boolean onShouldOverrideUrlLoading(WebView view, WebResourceRequest request);

    /**
     * 拦截URL 加载
     *
     * @param url URL
     * @return 是否拦截，true 表示拦截，false 表示不拦截
     */
    boolean onShouldOverrideUrlLoading(WebView view, String url);


    void onPageCommitVisible(WebView view, String url);

    void onWebViewClosed();
}
