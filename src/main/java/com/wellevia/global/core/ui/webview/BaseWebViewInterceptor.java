/*
 * A do-nothing base for WebViewInterceptor: both navigation checks return false, so the WebView
 * loads the URL itself, and the notification hooks do nothing. Subclasses override only the hooks
 * they need.
 */
package com.wellevia.global.core.ui.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public abstract class BaseWebViewInterceptor implements WebViewInterceptor{
    @Override
    public boolean onShouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public boolean onShouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {

    }

    @Override
    public void onWebViewClosed() {

    }
}
