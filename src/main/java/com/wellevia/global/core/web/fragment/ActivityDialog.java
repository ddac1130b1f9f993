/*
 * Full-screen dialog fragment that hosts one WebView page. When its view is created, it configures
 * the WebView from the ActivityConfig and binds the shared WebViewBridgeManager to this WebView
 * and dialog. It reports load start, finish and errors through DfgaManager, then loads the URL
 * with the config's headers. However the dialog is dismissed, the close is reported once through
 * ActivityCallbackManager, and destroying the view unbinds the bridge before the WebView is
 * destroyed. setConfig must be called before the view is created, because onCreateView reads the
 * config without a null check.
 */
package com.wellevia.global.core.web.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.core.web.ActivityConfig;
import com.wellevia.global.core.web.dfga.DfgaManager;
import com.wellevia.global.core.web.jsbridge.WebViewBridgeManager;
import com.wellevia.global.core.web.manager.ActivityCallbackManager;

import org.json.JSONObject;

/**
 * Shows a web activity (or survey) page over the game, with its JS bridge. Closing it, by its
 * close button, back, the page or the SDK, tells the configuration's listeners.
 */
public class ActivityDialog extends DialogFragment {
    private static final String ARG_URL = "url";
    private ActivityConfig mConfig;
    private String mOpenType;
    private JSONObject mOpenParams;
    private WebView mWebView;
    private boolean mShowing;

    /**
     * The URL lives in the arguments bundle, so it survives the fragment being recreated; the
     * config and open info are plain fields and do not.
     */
    public static ActivityDialog newInstance(String url) {
        ActivityDialog dialog = new ActivityDialog();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        dialog.setArguments(args);
        return dialog;
    }

    public void setConfig(ActivityConfig config) {
        mConfig = config;
    }

    /**
     * How the page was opened, for the page's reports.
     */
    public void setOpenInfo(String openType, JSONObject openParams) {
        mOpenType = openType;
        mOpenParams = openParams;
    }

    private String url() {
        return getArguments().getString(ARG_URL);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The flag is set before super.show, so isShowing is true at once, before the fragment
        // transaction runs; onDismiss clears it.
        mShowing = true;
        super.show(manager, tag);
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Closes the page.
     */
    public void closePage() {
        // Closing goes through dismiss, so onDismiss runs and the close is reported just as for
        // any other way out.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "global_dialog_web_activity"), container, false);
        mWebView = root.findViewById(ResourceUtils.getViewId(getActivity(), "global_web_activity_web"));
        TextView title = root.findViewById(ResourceUtils.getViewId(getActivity(), "global_web_activity_title"));
        // barStyle 0 hides the title. Any other value, for example 2 for surveys, shows it, and
        // onReceivedTitle fills it in.
        title.setVisibility(mConfig.barStyle == 0 ? View.GONE : View.VISIBLE);
        root.findViewById(ResourceUtils.getViewId(getActivity(), "global_web_activity_close"))
                .setOnClickListener(v -> closePage());

        // This is a static WebView setting, so it applies to every WebView in the process, not
        // only this one.
        WebView.setWebContentsDebuggingEnabled(mConfig.mDebug);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(mConfig.mLoadWithOverviewMode);
        settings.setLoadWithOverviewMode(mConfig.mLoadWithOverviewMode);
        // The bridge is bound before the clients are set and before loadUrl, so the page's first
        // bridge calls already find this dialog and config.
        WebViewBridgeManager.getInstance().init(mWebView, mConfig, this);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String text) {
                title.setText(text);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DfgaManager.getInstance().reportOpenWebUrlStart(url, mOpenType);
                WebViewBridgeManager.getInstance().onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DfgaManager.getInstance().reportOpenWebUrlFinish(url, mOpenType);
                WebViewBridgeManager.getInstance().onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                DfgaManager.getInstance().reportOpenWebUrlError(request.getUrl().toString(), mOpenType,
                        String.valueOf(error.getDescription()));
                WebViewBridgeManager.getInstance().onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The bridge claims every activitysdk: URL; other URLs fall back to the default
                // handling.
                return WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, request)
                        || super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, url)
                        || super.shouldOverrideUrlLoading(view, url);
            }
        });
        // This event is reported once per view creation, before the page starts loading.
        if (mOpenParams != null) {
            DfgaManager.getInstance().reportCustomizeEvent(mOpenType, mOpenParams);
        }
        // The headers go with this main-frame request only, not with the page's own later
        // requests.
        mWebView.loadUrl(url(), mConfig.mHeadInfo);
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The guard makes the close report happen only once, even if onDismiss runs again.
        if (mShowing) {
            mShowing = false;
            ActivityCallbackManager.getInstance().onClose(url());
        }
    }

    @Override
    public void onDestroyView() {
        // The bridge is unbound first, so native messages sent later are logged and dropped
        // instead of reaching a destroyed WebView. This also clears the bridge's dialog, so later
        // close calls from the page do nothing.
        WebViewBridgeManager.getInstance().init(null, mConfig, null);
        mWebView.destroy();
        super.onDestroyView();
    }
}
