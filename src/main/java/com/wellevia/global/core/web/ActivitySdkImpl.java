/*
 * Shows web pages either in an ActivityDialog or inside a host-supplied WebView, and routes
 * native-to-JavaScript messages, activity-data requests and user info to singleton managers. init
 * must run first: it stores the config, remembers the initial bar style and creates the
 * main-thread handler that every nativeToJs overload posts through. showUrlDialog and
 * setUniWebView each clear the other's field, so only the latest display mode is active. Both
 * modes call initSdkComponents, which hands the application context to the shared managers and
 * installs the analytics delegate from the config.
 */
package com.wellevia.global.core.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.web.dfga.DfgaManager;
import com.wellevia.global.core.web.fragment.ActivityDialog;
import com.wellevia.global.core.web.jsbridge.WebViewBridgeManager;
import com.wellevia.global.core.web.manager.ActivityCallbackManager;
import com.wellevia.global.core.web.manager.ActivityDataManager;
import com.wellevia.global.core.web.manager.AppContextManager;
import com.wellevia.global.core.web.manager.UrlHelper;
import com.wellevia.global.core.web.manager.WebInitManager;
import com.wellevia.global.core.web.manager.WebViewRegistry;
import com.wellevia.global.core.web.models.GameUserInfo;
import com.wellevia.global.core.web.models.GameUserInfoHolder;
import com.wellevia.global.core.web.utils.JsMessageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用Web SDK实现。
 */
public class ActivitySdkImpl implements IActivity {

    /**
     * web dialog。
     */
    private ActivityDialog dialog;
    /**
     * 配置。
     */
    private ActivityConfig config;

    /**
     * 初始化时配置的标题栏样式。
     */
    private int barStyle;
    /**
     * Main-looper handler created in init; while it is null, the nativeToJs overloads drop
     * messages silently.
     */
    private Handler mainHandler;

    /**
     * 以dialog形式显示url。
     *
     * @param url url地址。
     */
    void showUrlDialog(Activity context, String url) {
        // Only one dialog at a time: a second request reports error -506 through the callback
        // manager and leaves the visible dialog untouched.
        if (dialog != null && dialog.isShowing()) {
            LogUtils.d("dialog is showing");
            ActivityCallbackManager.getInstance().onError(-506, "\u5df2\u6709\u6d3b\u52a8\u6b63\u5728\u663e\u793a.");
            return;
        }
        // Reads config.mDfgaInterface, so init must have been called or this throws
        // NullPointerException.
        initSdkComponents(context);
        LogUtils.d("wp_log_consoleweb load url:" + url);
        dialog = ActivityDialog.newInstance(url);
        // Config and open info are set before show, so the dialog has them when it is displayed.
        dialog.setConfig(config);
        String openType = UrlHelper.getOpenType(url);
        dialog.setOpenInfo(openType, UrlHelper.getOpenParams(url));
        dialog.show(context.getFragmentManager(), "activity");
        // Switches to dialog mode; setUniWebView clears dialog the same way, so the two modes
        // never coexist here.
        uniWebView = null;
    }

    /**
     * 初始化。
     *
     * @param context      上下文。
     * @param activityInit {@link ActivityConfig}。
     */
    @Override
    public void init(Context context, ActivityConfig activityInit) {
        init(activityInit);
    }

    /**
     * 初始化。
     *
     * @param activityInit {@link ActivityConfig}。
     * @deprecated 已废弃。
     */
    @Override
    @Deprecated
    public void init(ActivityConfig activityInit) {
        LogUtils.d("wp_log_consoledebug = " + (activityInit == null ? "null" : activityInit.mDebug));
        if (activityInit == null) {
            throw new NullPointerException("config can't be null!!!");
        }
        this.config = activityInit;
        // Saved separately because showSurveyUrl overwrites config.barStyle with 2;
        // showWebViewWithUrl restores this value.
        barStyle = config.barStyle;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 显示网页。
     *
     * @param activity Activity Context
     * @param url      URL地址
     */
    @Override
    public void showWebViewWithUrl(Activity activity, String url) {
        // On a failed check nothing is shown and onClose(null) is reported instead.
        if (ActivityCallbackManager.getInstance().checkUrl(activity, url)) {
            // The config object is shared with survey mode, so survey listeners, the flag and the
            // bar style left by showSurveyUrl are reset before a normal page opens.
            config.mOnSurveyCloseListener = null;
            config.mOnSurveyFinishListener = null;
            config.isSurvey = false;
            config.barStyle = barStyle;
            showUrlDialog(activity, url);
        } else {
            //URL校验未通过。
            ActivityCallbackManager.getInstance().onClose(null);
        }
    }

    @Override
    public void showSurveyUrl(Activity activity, String url,
                              ActivitySDK.OnWebCloseListener onSurveyCloseListener,
                              ActivitySDK.OnSurveyFinishListener onSurveyFinishListener) {
        //问卷调查的回调。
        if (null != onSurveyCloseListener) {
            // A null argument keeps whatever listener is already in the config; after
            // showWebViewWithUrl that is null.
            config.mOnSurveyCloseListener = onSurveyCloseListener;
        }
        if (null != onSurveyFinishListener) {
            config.mOnSurveyFinishListener = onSurveyFinishListener;
        }
        config.isSurvey = true;
        // Surveys always use bar style 2, whatever was configured in init.
        config.barStyle = 2;
        showUrlDialog(activity, url);
    }

    @Override
    public void preDownloadHtmlResource(Context context, List<String> htmlUrlList) {
        LogUtils.d("wp_log_consoleActivitySDKImpl preDownloadHtmlResource htmlUrlList=" + htmlUrlList);
    }


    private WebView uniWebView;


    @Override
    public void setUniWebView(final WebView uniWebView, final WebViewClient client) {
        if (null == uniWebView) {
            throw new NullPointerException("uniWebView can't be null!!!");
        }
        // setUniWebView needs the config for initSdkComponents and the bridge, hence the explicit
        // check.
        if (null == config) {
            throw new NullPointerException("config can't be null!!! please invoke ActivitySDK#init first!!!");
        }
        initSdkComponents(uniWebView.getContext());

        // Runs after initSdkComponents so the delegate is already installed; otherwise
        // DfgaManager.initAppInfo would return without doing anything.
        DfgaManager.getInstance().initAppInfo(uniWebView.getContext(), sdkVersion());

        this.uniWebView = uniWebView;
        // Switches to embedded-WebView mode; nativeToJs then needs only uniWebView.
        dialog = null;
        // Without a host client, bridge handling plus default behaviour is used; with one, each
        // callback also forwards to the host client after the bridge.
        if (null == client) {
            WebViewClient uniWebClient = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    LogUtils.d("wp_log_consoleuniWebViewClient onPageFinished url= " + url);
                    WebViewBridgeManager.getInstance().onPageFinished(view, url);

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    LogUtils.d("wp_log_consoleuniWebViewClient onPageStarted url= " + url);
                    WebViewBridgeManager.getInstance().onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    WebViewBridgeManager.getInstance().onReceivedError(view, request, error);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    int sdk = Build.VERSION.SDK_INT;
                    LogUtils.d("wp_log_consoleuniWebViewClient shouldOverrideUrlLoading request url= " + request.getUrl());
                    // The WebResourceRequest overload goes through the bridge only from API 24;
                    // earlier levels use default handling.
                    if (sdk >= Build.VERSION_CODES.N) {
                        return WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, request)
                                || super.shouldOverrideUrlLoading(view, request);
                    } else {
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtils.d("wp_log_consoleuniWebViewClient shouldOverrideUrlLoading url= " + url);
                    return WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, url)
                            || super.shouldOverrideUrlLoading(view, url);
                }
            };
            // The bridge is bound to this view and config before the wrapping client is installed.
            WebViewBridgeManager.getInstance().init(this.uniWebView, config, null);
            uniWebView.setWebViewClient(uniWebClient);
        } else {
            WebViewClient uniWebClient = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    LogUtils.d("wp_log_consoleuniWebViewClient onPageFinished url= " + url);
                    WebViewBridgeManager.getInstance().onPageFinished(view, url);
                    // The host client sees page events after the bridge has processed them.
                    client.onPageFinished(view, url);

                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    LogUtils.d("wp_log_consoleuniWebViewClient onPageStarted url= " + url);
                    WebViewBridgeManager.getInstance().onPageStarted(view, url, favicon);
                    client.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    WebViewBridgeManager.getInstance().onReceivedError(view, request, error);
                    // The host client's WebResourceRequest variant of onReceivedError is only
                    // forwarded from API 23.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        client.onReceivedError(view, request, error);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    int sdk = Build.VERSION.SDK_INT;
                    LogUtils.d("wp_log_consoleuniWebViewClient shouldOverrideUrlLoading request url= " + request.getUrl());
                    if (sdk >= Build.VERSION_CODES.N) {
                        // Short-circuit order: if the bridge returns true, neither the host client
                        // nor the default is asked; e.g. bridge false, client true gives true
                        // without calling super.
                        return WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, request)
                                || client.shouldOverrideUrlLoading(view, request)
                                || super.shouldOverrideUrlLoading(view, request);
                    } else {
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtils.d("wp_log_consoleuniWebViewClient shouldOverrideUrlLoading url= " + url);
                    return WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, url)
                            || client.shouldOverrideUrlLoading(view, url)
                            || super.shouldOverrideUrlLoading(view, url);
                }
            };
            WebViewBridgeManager.getInstance().init(this.uniWebView, config, null);
            uniWebView.setWebViewClient(uniWebClient);
        }

    }

    @Override
    public void bindUniWebViewToBridge() {
        LogUtils.d("wp_log_consoleActivitySDKImpl bindUniWebViewToBridge");
    }

    /**
     * 原生调用js。
     *
     * @param type js 名字
     * @param json json 参数
     */
    @Override
    @Deprecated
    public void nativeToJs(String type, String json) {
        if (TextUtils.isEmpty(type)) {
            LogUtils.e("wp_log_consolenativeToJs type can't be null!!!");
            throw new IllegalArgumentException("type can't be null!!!");
        }
        // Requires a shown dialog or a bound WebView; otherwise logs and returns, unlike the
        // empty-type case above, which throws.
        if (null == uniWebView && null == dialog) {
            LogUtils.e("please show activity url first!!!");
            return;
        }
        nativeToJs(JsMessageUtils.build(type, json));
    }

    @Override
    public void nativeToJs(final String jsonString) {
        if (null == uniWebView && null == dialog) {
            LogUtils.e("please show activity url first!!!");
            return;
        }
        // Null before init, so calls made earlier are dropped rather than queued.
        if (mainHandler == null) {
            return;
        }
        // Posted to the main looper because WebView methods must run on the UI thread; callers may
        // use any thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebViewBridgeManager.getInstance().nativeToJs(jsonString);
            }
        });
    }

    @Override
    public void nativeToJs(final String jsonString, final ActivitySDK.OnJsResponseListener listener) {
        if (null == uniWebView && null == dialog) {
            LogUtils.e("please show activity url first!!!");
            return;
        }
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebViewBridgeManager.getInstance().nativeToJs(jsonString, listener);
            }
        });
    }

    @Override
    public void nativeToJsUseJSON(String type, HashMap<String, Object> params) {
        // Unlike the deprecated string overload, an empty type here only logs and returns.
        if (TextUtils.isEmpty(type)) {
            LogUtils.e("wp_log_consolenativeToJsUseJSON type can't be null!!!");
            return;
        }
        if (null == uniWebView && null == dialog) {
            LogUtils.e("wp_log_consoleplease show activity url first!!!");
            return;
        }
        nativeToJs(JsMessageUtils.buildFromMap(type, params));
    }

    /**
     * 获取sdk版本。
     *
     * @return 版本
     */
    @Override
    public String sdkVersion() {
        return "4.14.2";
    }

    /**
     * 释放sdk资源，会关闭已打开的dialog。
     */
    @Override
    public void release() {
        LogUtils.d("release");
        // Dismisses if visible and forgets the dialog, so a later showUrlDialog will not report
        // -506.
        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public void close() {
        if (null != dialog && dialog.isShowing()) {
            LogUtils.d("close() dialog is showing");
            // Unlike release, asks the page to close and keeps the dialog reference.
            dialog.closePage();
        }
    }

    /**
     * 获取活动数据。
     *
     * @param context      上下文。
     * @param postUrl      请求地址。
     * @param appId        appId.
     * @param params       参数。
     * @param usePostParam 是否使用post请求传递参数。
     * @param override     是否覆盖缓存。
     * @param callback     回调。
     */
    @Override
    public void getActivityData(Context context,
                                String postUrl,
                                String appId,
                                HashMap<String, String> params,
                                boolean usePostParam,
                                boolean override,
                                ActivitySDK.OnActivityDataListener callback) {
        try {
            // Each value stays null when init has not run: no signature, channel or media id is
            // sent then.
            Map<String, String> signatureInfo = null;
            if (config != null) {
                signatureInfo = config.mSignatureInfo;
            }
            String sign = null;
            if (signatureInfo != null) {
                // The signature is looked up per appId; an unknown appId yields null.
                sign = signatureInfo.get(appId);
            }
            String channelId = null;
            String mediaId = null;
            if (null != config) {
                channelId = config.mChannelId;
                mediaId = config.mMediaId;
            }
            LogUtils.d("wp_log_consoleActivitySDKImpl getActivityData channelId=" + channelId + " mediaId=" + mediaId);
            ActivityDataManager.getInstance().requestActivityData(context, postUrl, appId, sign, params,
                    usePostParam, override, channelId, mediaId, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setGameUserInfo(Context context, GameUserInfo gameUserInfo) {
        LogUtils.d("wp_log_consoleActivitySDKImpl setGameUserInfo");
        GameUserInfoHolder.getInstance().saveGameUserInfo(context, gameUserInfo);
    }

    /**
     * 初始化 sdk 组件。
     */
    private void initSdkComponents(Context context) {
        // Null context throws, so both display paths fail before any manager is touched.
        if (context == null) {
            throw new NullPointerException("context can't be null!!!");
        }

        // Managers receive the application context, so none of them keeps the Activity passed by
        // callers.
        Context appContext = context.getApplicationContext();

        AppContextManager.getInstance().init(appContext);
        WebViewRegistry.getInstance().init(appContext);
        // A null mDfgaInterface makes DfgaManager fall back to its reflection proxy, so after this
        // call a delegate is always set.
        DfgaManager.getInstance().setDelegate(config.mDfgaInterface);
        WebInitManager.getInstance().init(appContext);
    }
}
