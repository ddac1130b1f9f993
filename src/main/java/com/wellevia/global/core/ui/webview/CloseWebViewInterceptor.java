/*
 * An interceptor that passes the WebView close notification, sent by the close button or by back
 * with no history, to a listener; a null listener makes it do nothing.
 */
package com.wellevia.global.core.ui.webview;

public class CloseWebViewInterceptor extends BaseWebViewInterceptor{

    private final OnClosedListener listener;

    public CloseWebViewInterceptor(OnClosedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onWebViewClosed() {
        if(listener != null) {
            listener.onClosed();
        }
    }

    public interface OnClosedListener{
        void onClosed();
    }
}
