package com.wellevia.global.core.manager;

import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.bridge.manager.InternalCache;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.moudle.deeplink.DeepLinkData;

/**
 * The SDK's state for its screens: the logged-in user and the game's callbacks.
 */
public class SdkManager {
    private static final SdkManager sInstance = new SdkManager();

    private UserInfo mUserInfo;
    private boolean mLoginInProgress;
    private DeepLinkData mPendingDeepLinkData;

    public static SdkManager getInstance() {
        return sInstance;
    }

    /**
     * The logged-in user, or null.
     */
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    /**
     * The logged-in user's uid, or "" when nobody is logged in.
     */
    public String getUid() {
        return mUserInfo == null ? "" : mUserInfo.getUid();
    }

    public String getDefaultCountryCode() {
        return UpdateConfigManager.getInstance().getDefaultCountryCode();
    }

    /**
     * The game's login callback, or null when the game set none.
     */
    public IGlobalSdkAPICallback.ILoginCallback getLoginCallback() {
        return InternalCache.getInstance().getLoginCallback();
    }

    // --- login state and held event link (LoginCallbackDecorator, LifeCycleCallbackManager, DeepLink) ---

    public void setLoginInProgress(boolean loginInProgress) {
        mLoginInProgress = loginInProgress;
    }

    public boolean hasLoggedIn() {
        return mUserInfo != null;
    }

    /**
     * The event link the app was opened with before a login, or null.
     */
    public DeepLinkData getPendingDeepLinkData() {
        return mPendingDeepLinkData;
    }

    public void setPendingDeepLinkData(DeepLinkData deepLinkData) {
        mPendingDeepLinkData = deepLinkData;
    }

    // --- Web pay (settings thirdWebPaySwitch, thirdWebPayUrl, webOnlyPayUrl, webPayBlocked) ---

    private String mCountryAbbr;

    /**
     * 0 pays in the store, 1 lets the user choose the store or the web, 2 pays on the web.
     */
    public int getThirdWebPaySwitch() {
        try {
            return Integer.parseInt(UpdateConfigManager.getInstance().get("thirdWebPaySwitch", "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getThirdWebPayUrl() {
        return UpdateConfigManager.getInstance().get("thirdWebPayUrl", "");
    }

    public String getWebOnlyPayUrl() {
        return UpdateConfigManager.getInstance().get("webOnlyPayUrl", "");
    }

    public boolean isWebPayBlocked() {
        return Boolean.parseBoolean(UpdateConfigManager.getInstance().get("webPayBlocked", "false"));
    }

    /**
     * The user's country as the account server placed them, or null until it has.
     */
    public String getCountryAbbr() {
        return mCountryAbbr;
    }

    public void setCountryAbbr(String countryAbbr) {
        mCountryAbbr = countryAbbr;
    }
}
