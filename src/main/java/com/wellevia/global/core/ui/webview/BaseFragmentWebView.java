/*
 * A fragment that hosts a WebView opened from its arguments. It has an optional navigation bar
 * (back, forward, refresh, open in browser, close), a progress bar, an error overlay with retry,
 * an image picker for file inputs, and hands downloads off to external apps. onInitData reads the
 * URL and the navbar flag and copies interceptors from the static list on WebViewProxyActivity.
 * onInitView registers the file-chooser launcher and then calls setViews, which configures the
 * WebView and loads the page. Interceptors, in order, may take over navigation and are told when a
 * page becomes visible and when the view closes. onDestroy tears down the WebView and clears both
 * interceptor lists.
 */
package com.wellevia.global.core.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.ui.WebViewProxyActivity;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.ui.view.LoadErrorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * WebView 页面，支持文件上传与拦截器
 */
public class BaseFragmentWebView extends BaseLanguageFragment {

    public static final String EXTRA_TITLE = "webview_title";
    /**
     * Argument keys read in onInitData.
     */
    public static final String EXTRA_WEBVIEW_URL = "webview_url";
    public static final String EXTRA_SHOW_NAVBAR = "webview_showNavbar";

    public static final String TAG = "---BaseFragmentWebView---";
    /**
     * Kept in insertion order. For navigation the first interceptor that returns true wins; the
     * visible-page and close notifications go to every interceptor.
     */
    private final List<WebViewInterceptor> mInterceptors = new ArrayList<>();

    @ViewMapping(str_ID = "global_base_web_view_title", type = "id")
    private ConstraintLayout mTitleView;

    @ViewMapping(str_ID = "global_img_back", type = "id")
    private ImageView mBack;

    @ViewMapping(str_ID = "global_img_go", type = "id")
    private ImageView mGo;

    @ViewMapping(str_ID = "global_img_refresh", type = "id")
    private ImageView mRefresh;

    @ViewMapping(str_ID = "global_img_browser", type = "id")
    private ImageView mBrowser;

    @ViewMapping(str_ID = "global_img_close", type = "id")
    private ImageView mClose;

    @ViewMapping(str_ID = "global_base_web_view_progress", type = "id")
    private ProgressBar mProgressBar;

    @ViewMapping(str_ID = "global_base_web_view_error", type = "id")
    private LoadErrorView mErrorView;

    @ViewMapping(str_ID = "global_base_web_view_web", type = "id")
    private WebView mWebView;

    /**
     * 是否显示顶部导航
     */
    private boolean isShowNavbar;

    /**
     * webview url
     */
    private String mUrl;

    /**
     * Registered in onInitView, before any file chooser can be requested.
     */
    private ActivityResultLauncher<Intent> mFileChooserLauncher;
    /**
     * At most one callback is pending at a time. Each callback gets exactly one onReceiveValue
     * call: from the launcher result, from a newer chooser request (with null), or from onDestroy
     * (with null).
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    private void hideErrorView() {
        mErrorView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    private void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * Must run after the mapped views are bound and after onInitData has set mUrl; it ends by
     * loading mUrl.
     */
    private void setViews() {

        // 是否显示顶部导航
        int visibility = isShowNavbar ? View.VISIBLE : View.GONE;
        mTitleView.setVisibility(visibility);

        // webview 返回事件
        mBack.setOnClickListener(v -> onBackPressed());

        // webview 前进事件
        mGo.setOnClickListener(v -> {
            if(mWebView.canGoForward()) mWebView.goForward();
        });

        // webview 刷新事件
        mRefresh.setOnClickListener(v -> {
            // The error overlay is hidden before reloading; if the reload fails again, the error
            // callbacks show it again.
            hideErrorView();
            mWebView.reload();
        });

        // 浏览器打开
        mBrowser.setOnClickListener(v -> {

            try {
                // A null mUrl, which makes Uri.parse throw, or a device with no app to handle the
                // intent both end in the catch and are only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                startActivity(intent);
            } catch (Exception e) {
                LogUtils.d(TAG + "open browser failed", e);
            }

        });

        // 关闭按钮
        mClose.setOnClickListener(v -> {
            // Every interceptor is told about the close before finishSelf runs.
            for (WebViewInterceptor interceptor : mInterceptors) {
                interceptor.onWebViewClosed();
            }
            finishSelf();
        });

        mErrorView.setRetryListener(v -> {
            hideErrorView();
            // Retry loads mUrl, the latest navigated URL, not necessarily the one passed in the
            // arguments.
            loadUrl(mUrl);
        });

        // WebView 设置
        WebSettings webSettings = mWebView.getSettings();
        // 禁止缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // 设置预览模式，且自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // 设置自动加载图片
        webSettings.setLoadsImagesAutomatically(true);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // 设置排版适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Passwords and form data are not saved, nothing is cached, and DOM storage is off, so
        // pages get no localStorage or sessionStorage.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(false);
        mWebView.requestFocus();
        // The GlobalNativeBridge object is reachable from the JavaScript of any page loaded in
        // this WebView under the name AppBridge.
        mWebView.addJavascriptInterface(new GlobalNativeBridge(mActivity), "AppBridge");

        // 滚动条样式
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Insecure http subresources on https pages are always blocked.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                LogUtils.d(TAG + "shouldOverrideUrlLoading : N " + request.getUrl());
                for (WebViewInterceptor interceptor : mInterceptors) {
                    if(interceptor.onShouldOverrideUrlLoading(view, request)) {
                        return true;
                    }
                }
                // 这里是 重定向的url
                mUrl = request.getUrl().toString();
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d(TAG + "shouldOverrideUrlLoading : < N " + url);
                for (WebViewInterceptor interceptor : mInterceptors) {
                    if(interceptor.onShouldOverrideUrlLoading(view, url)) {
                        return true;
                    }
                }
                // 这里是 重定向的url
                mUrl = url;
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // Forwarded to every interceptor after the default handling.
                for (WebViewInterceptor interceptor : mInterceptors) {
                    interceptor.onPageCommitVisible(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress bar shows from onPageStarted until onPageFinished.
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtils.e(TAG + "onReceivedError : ");
                // Only main-frame failures show the overlay; a failing image or script is only
                // logged.
                if(request.isForMainFrame()){
                    showErrorView();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.e(TAG + "onReceivedError : " + "errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl);
                // This older overload carries no frame information, so every error it reports
                // shows the overlay.
                showErrorView();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (request.isForMainFrame()) {
                    int statusCode = errorResponse.getStatusCode();
                    // 通过 statusCode 判断错误
                    if ((404 == statusCode) || (500 == statusCode)) {
                        showErrorView();
                    }
                    LogUtils.e(TAG + "statusCode : " + statusCode);
                }
            }
        });

        // web chrome client
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A pending callback from an earlier request is answered with null first.
                // Returning true tells the WebView the app is handling the chooser. The accept
                // types the page asks for are not consulted: the picker always asks for images and
                // returns at most one.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                mFileChooserLauncher.launch(Intent.createChooser(intent, "选择图片"));
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtils.d(TAG + "onReceivedTitle : " + title);
            }
        });

        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // Only URLs that WebDownloadUrlPolicy accepts are passed to an external ACTION_VIEW.
            // Log lines use buildLogSummary instead of the raw URL.
            if (!WebDownloadUrlPolicy.canOpenWithExternalActivity(url)) {
                LogUtils.e(TAG + "skip unsupported download url: "
                        + WebDownloadUrlPolicy.buildLogSummary(url));
                return;
            }

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                LogUtils.d(TAG + "open download url failed: "
                        + WebDownloadUrlPolicy.buildLogSummary(url), e);
            }
        });

        loadUrl(mUrl);
    }

    private void showErrorView() {
        // 显示自定义错误页面
        mErrorView.setVisibility(View.VISIBLE);
        // 隐藏 WebView 内容
        mWebView.setVisibility(View.GONE);
    }

    @Override
    protected void onInitData() {
        Bundle data = getArguments();
        // Without arguments, mUrl stays null and the navbar stays hidden.
        if(data != null) {
            mUrl = data.getString(EXTRA_WEBVIEW_URL);
            isShowNavbar = data.getBoolean(EXTRA_SHOW_NAVBAR);
        }

        LogUtils.d("mUrl = " + mUrl + ", isShowNavbar = " + isShowNavbar);

        // The interceptors come from a static list shared through WebViewProxyActivity; onDestroy
        // empties that same list.
        if(WebViewProxyActivity.webViewInterceptors != null && !WebViewProxyActivity.webViewInterceptors.isEmpty()) {
            addWebViewInterceptors(WebViewProxyActivity.webViewInterceptors);
        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        // Only a single returned data Uri is delivered; a cancel, or a result with no data Uri,
        // delivers null. The pending callback is always cleared afterwards, so the page can open a
        // new chooser.
        mFileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (mFilePathCallback == null) return;
            Uri[] results = null;
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Intent data = result.getData();
                if (data.getData() != null) {
                    results = new Uri[]{data.getData()};
                }
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        });

        setViews();
    }

    /**
     * 添加拦截器
     */
    public void addWebViewInterceptor(WebViewInterceptor interceptor) {
        // Null is ignored; adding the same interceptor twice means it is called twice.
        if(interceptor != null) {
            mInterceptors.add(interceptor);
        }
    }

    /**
     * 添加新的拦截器
     */
    public void addWebViewInterceptors(List<WebViewInterceptor> interceptors) {
        if(interceptors != null && !interceptors.isEmpty()) {
            mInterceptors.addAll(interceptors);
        }
    }

    /**
     * 按返回键触发，优先回退webview的历史记录
     */
    @Override
    public void onBackPressed() {
        // If there is history, the WebView steps back. Otherwise every interceptor is told about
        // the close before the base class handles back.
        if (mWebView.canGoBack()) {
            // 如果有历史记录，返回上一页
            mWebView.goBack();
        } else {
            // 如果没有历史记录，关闭 WebView 或进行其他操作
            for (WebViewInterceptor interceptor : mInterceptors) {
                interceptor.onWebViewClosed();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected List<HotTextBinding> provideHotTextBindings() {
        return Collections.emptyList();
    }

    @Override
    protected String getLayoutId() {
        return "global_fragment_base_webview";
    }

    /**
     * webview 关闭，清理资源
     */
    @Override
    public void onDestroy() {
        // The pending file callback is answered before the WebView is destroyed. The WebView stops
        // loading and drops its child views before destroy(), and the field is set to null so
        // later code can tell it is gone.
        if (mWebView != null) {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        mInterceptors.clear();
        // Clears the shared static list, so later instances start with no interceptors unless new
        // ones are added to it.
        WebViewProxyActivity.webViewInterceptors.clear();
        LogUtils.e("mInterceptors size : " + mInterceptors.size());
        super.onDestroy();
    }
}
