/*
 * An interceptor that passes the URL from each page-commit-visible event to a listener, without
 * the WebView itself; a null listener ignores the events.
 */
package com.wellevia.global.core.ui.webview;

import android.webkit.WebView;

public class PageCommitVisibleInterceptor extends BaseWebViewInterceptor{

    private final OnPageCommitVisibleListener listener;

    public PageCommitVisibleInterceptor(OnPageCommitVisibleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if(listener != null) {
            listener.onPageCommitVisible(url);
        }
    }

    public interface OnPageCommitVisibleListener{
        void onPageCommitVisible(String url);
    }
}
