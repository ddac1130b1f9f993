package com.wellevia.global.core.web.manager;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The WebViews that show pages now. A page registers its WebView when it is made and removes it
 * when it goes; init destroys those left by pages whose screen went away without telling.
 */
public class WebViewRegistry {
    private static final WebViewRegistry sInstance = new WebViewRegistry();
    private final List<WebView> mWebViews = new ArrayList<>();

    public static WebViewRegistry getInstance() {
        return sInstance;
    }

    public void init(Context appContext) {
        for (WebView webView : new ArrayList<>(mWebViews)) {
            if (!webView.isAttachedToWindow()) {
                unregister(webView);
            }
        }
    }

    public void register(WebView webView) {
        mWebViews.add(webView);
    }

    /**
     * Removes and destroys it.
     */
    public void unregister(WebView webView) {
        if (mWebViews.remove(webView)) {
            webView.destroy();
        }
    }
}
