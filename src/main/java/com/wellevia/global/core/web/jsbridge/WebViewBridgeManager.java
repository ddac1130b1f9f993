/*
 * Singleton bridge between native code and the page's WebView. A dialog binds it through init, and
 * the dialog's WebViewClient forwards load events and URL loads here. Here activitysdk: URLs are
 * parsed and dispatched to the config's action listener, the dialog or ActivityCallbackManager.
 * Replies and other native messages go back through nativeToJs, which always runs on the main
 * thread and evaluates a call into the page. Only one WebView is bound at a time; a later init
 * replaces the earlier binding.
 */
package com.wellevia.global.core.web.jsbridge;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.web.ActivityConfig;
import com.wellevia.global.core.web.ActivitySDK;
import com.wellevia.global.core.web.fragment.ActivityDialog;
import com.wellevia.global.core.web.manager.ActivityCallbackManager;
import com.wellevia.global.core.web.utils.JsMessageUtils;

import org.json.JSONObject;

/**
 * The JS bridge of the page shown. The page reaches the native side by loading
 * activitysdk://NAME?..., which the bridge claims:
 * - action?data=JSON&callback=NAME: an action for the listener of the configuration; its reply
 *   goes back as the message {"type": NAME (onActionResult if none), "data": reply};
 * - close: closes the page;
 * - surveyFinish?status=STATUS: the survey is done.
 * The native side's messages reach the page as window.ActivitySDK.onNativeMessage(text).
 */
public class WebViewBridgeManager {
    public static final String SCHEME = "activitysdk";
    private static final WebViewBridgeManager sInstance = new WebViewBridgeManager();
    /**
     * This handler lets nativeToJs be called from any thread, since the WebView must be used on
     * the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private WebView mWebView;
    private ActivityConfig mConfig;
    private ActivityDialog mDialog;

    public static WebViewBridgeManager getInstance() {
        return sInstance;
    }

    /**
     * Binds the bridge to the page's WebView; dialog is the page's dialog, null for the host's
     * WebView.
     */
    public void init(WebView webView, ActivityConfig config, ActivityDialog dialog) {
        mWebView = webView;
        mConfig = config;
        mDialog = dialog;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtils.d("WebViewBridgeManager page started " + url);
    }

    public void onPageFinished(WebView view, String url) {
        LogUtils.d("WebViewBridgeManager page finished " + url);
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        LogUtils.e("WebViewBridgeManager load error " + request.getUrl() + " " + error.getDescription());
    }

    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    /**
     * True when the URL was the page calling the bridge.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (!SCHEME.equals(uri.getScheme())) {
            return false;
        }
        String name = uri.getHost();
        if ("action".equals(name)) {
            String callback = uri.getQueryParameter("callback");
            // An empty or missing callback name falls back to onActionResult as the reply's type.
            String type = TextUtils.isEmpty(callback) ? "onActionResult" : callback;
            // With no config or no listener, the action is dropped, but the URL is still claimed.
            if (mConfig != null && mConfig.mOnJsActionListener != null) {
                // The reply callback may run on any thread; each call sends one message to the
                // page.
                mConfig.mOnJsActionListener.onJsAction(uri.getQueryParameter("data"),
                        result -> nativeToJs(JsMessageUtils.build(type, result)));
            }
        } else if ("close".equals(name)) {
            if (mDialog != null) {
                mDialog.closePage();
            }
        } else if ("surveyFinish".equals(name)) {
            // view.getUrl() is the page's current address, not the activitysdk: URL.
            ActivityCallbackManager.getInstance().onSurveyFinish(view.getUrl(), uri.getQueryParameter("status"));
        } else {
            LogUtils.w("WebViewBridgeManager unknown call " + url);
        }
        // Every activitysdk: URL is claimed, including unknown names, so the WebView never tries
        // to navigate to one.
        return true;
    }

    public void nativeToJs(String jsonString) {
        nativeToJs(jsonString, null);
    }

    public void nativeToJs(String jsonString, ActivitySDK.OnJsResponseListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-enters this method on the main thread with the same arguments.
            mMainHandler.post(() -> nativeToJs(jsonString, listener));
            return;
        }
        // When nothing is bound (before init, or after the dialog's view is destroyed), the
        // message is logged and lost, and the listener is never called.
        if (mWebView == null) {
            LogUtils.e("WebViewBridgeManager no page for " + jsonString);
            return;
        }
        // JSONObject.quote turns the text into a quoted, escaped JS string literal. The && guard
        // skips the call when the page has not defined window.ActivitySDK.
        mWebView.evaluateJavascript("window.ActivitySDK && window.ActivitySDK.onNativeMessage("
                + JSONObject.quote(jsonString) + ")", value -> {
            // value is the JSON form of the evaluated expression's result, as evaluateJavascript
            // delivers it.
            if (listener != null) {
                listener.onJsResponse(value);
            }
        });
    }
}
