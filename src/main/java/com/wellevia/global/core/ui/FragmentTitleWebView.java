/*
 * Chooses the help or legal URL from the "webview_show_type" argument and asks the base web page
 * to show it with its nav bar. Closing returns to the previous screen while one is in the back
 * stack, and otherwise closes the activity.
 */
package com.wellevia.global.core.ui;

import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.ui.webview.BaseFragmentWebView;

/**
 * The help (webview_show_type 1001) or legal (1002) page of the settings, in the SDK's browser
 * inside the user center; closing it returns to the user center.
 */
public class FragmentTitleWebView extends BaseFragmentWebView {

    @Override
    protected void onInitData() {
        // Any value other than 1001, including a missing key (read as 0), opens the legal URL.
        boolean help = getArguments().getInt("webview_show_type") == 1001;
        getArguments().putString(EXTRA_WEBVIEW_URL,
                help ? SdkManager.getInstance().getHelpUrl() : SdkManager.getInstance().getLegalUrl());
        getArguments().putBoolean(EXTRA_SHOW_NAVBAR, true);
        // The base class reads these arguments in its own onInitData, so they must be set before
        // this call.
        super.onInitData();
    }

    @Override
    protected void finishSelf() {
        // With a screen below, closing only pops this page; as the first screen it falls back to
        // the base close.
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            goBack();
        } else {
            super.finishSelf();
        }
    }
}
