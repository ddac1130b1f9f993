/*
 * Keeps the SDK's process-wide state in one eager singleton: the logged-in user, login and
 * deep-link flags, the country the server placed the user in, and the game's activity-page
 * callback. Settings are never cached here; each getter reads UpdateConfigManager afresh, so a
 * settings update shows at the next call. Login and logout callbacks are read from InternalCache
 * rather than stored.
 */
package com.wellevia.global.core.manager;

import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.bridge.manager.InternalCache;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.GameInfo;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.moudle.deeplink.DeepLinkData;
import com.wellevia.global.core.decorator.ActivityDetailCallbackDecorator;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's state for its screens: the logged-in user and the game's callbacks.
 */
public class SdkManager {
    private static final SdkManager sInstance = new SdkManager();

    /**
     * Null means nobody is logged in; hasLoggedIn, getUid and the age requests all go by this one
     * field.
     */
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
        // Comes from the settings and does not depend on the country the server placed the user
        // in.
        return UpdateConfigManager.getInstance().getDefaultCountryCode();
    }

    /**
     * The game's login callback, or null when the game set none.
     */
    public IGlobalSdkAPICallback.ILoginCallback getLoginCallback() {
        // Read from InternalCache at each call rather than held here, so it returns the callback
        // the game set most recently.
        return InternalCache.getInstance().getLoginCallback();
    }

    // --- login state and held event link (LoginCallbackDecorator, LifeCycleCallbackManager, DeepLink) ---

    public void setLoginInProgress(boolean loginInProgress) {
        mLoginInProgress = loginInProgress;
    }

    public boolean hasLoggedIn() {
        // Login is judged by the user object alone, so this turns false as soon as clearLoginState
        // runs.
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
        // The key is read afresh on each call, so a settings update changes the mode for the next
        // pay.
        return UpdateConfigManager.getInstance().getInt("thirdWebPaySwitch");
    }

    public String getThirdWebPayUrl() {
        // The empty string is given as the fallback value when the setting is read.
        return UpdateConfigManager.getInstance().get("thirdWebPayUrl", "");
    }

    public String getWebOnlyPayUrl() {
        return UpdateConfigManager.getInstance().get("webOnlyPayUrl", "");
    }

    public boolean isWebPayBlocked() {
        return UpdateConfigManager.getInstance().getBoolean("webPayBlocked");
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

    // --- user center and web activities ---
    private IGlobalSdkAPICallback.IGetActivityDetailCallback mActivityDetailCallback;
    private boolean mActivityDetailInProgress;
    /**
     * Created once with the manager and never replaced, so callers fill in the same GameInfo they
     * get back.
     */
    private final GameInfo mGameInfo = new GameInfo();

    /**
     * The game's callback for the web activity page it opened, or null.
     */
    public IGlobalSdkAPICallback.IGetActivityDetailCallback getActivityDetailCallback() {
        return mActivityDetailCallback;
    }

    /**
     * Keeps the game's callback for the page it opens (null: none), wrapped so that each answer
     * also ends the page's time in progress.
     */
    public void setActivityDetailCallback(IGlobalSdkAPICallback.IGetActivityDetailCallback callback) {
        // A null callback clears the stored callback and the in-progress flag together; any other
        // callback is wrapped anew on every call.
        mActivityDetailCallback = callback == null ? null : new ActivityDetailCallbackDecorator(callback);
        mActivityDetailInProgress = callback != null;
    }

    public void setActivityDetailInProgress(boolean inProgress) {
        mActivityDetailInProgress = inProgress;
    }

    /**
     * The game's player as the game gave it.
     */
    public GameInfo getGameInfo() {
        return mGameInfo;
    }

    private boolean mSwitchAccount;
    private boolean mUserDeleted;

    /**
     * The SDK's settings.
     */
    public UpdateConfigManager getConfig() {
        return UpdateConfigManager.getInstance();
    }

    private String setting(String key) {
        // Every text setting goes through here, so surrounding spaces in a stored value never
        // reach callers.
        return UpdateConfigManager.getInstance().get(key, "").trim();
    }

    private List<String> settingList(String key) {
        List<String> list = new ArrayList<>();
        // Splits on commas, trims each item and drops empty ones: " 1, 5,,x " gives [1, 5, x].
        for (String item : setting(key).split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    /**
     * The user center's items that the settings close (their ids, closedOptions=1,5,...).
     */
    public List<Integer> getClosedOptions() {
        List<Integer> closed = new ArrayList<>();
        // Items that are not integers are logged and skipped, so the list above gives [1, 5]; an
        // empty setting gives an empty list.
        for (String item : settingList("closedOptions")) {
            try {
                closed.add(Integer.parseInt(item));
            } catch (NumberFormatException e) {
                LogUtils.w("closedOptions: not an id: " + item);
            }
        }
        return closed;
    }

    public boolean isShareCodeEnabled() {
        return UpdateConfigManager.getInstance().getBoolean("shareCodeEnabled");
    }

    public boolean isQrLoginSupported() {
        return UpdateConfigManager.getInstance().getBoolean("qrLoginSupported");
    }

    /**
     * The stores whose purchases the user can have delivered again.
     */
    public List<String> getReplenishmentList() {
        // Store names come back as written in the comma list, trimmed, with empty items dropped.
        return settingList("replenishmentList");
    }

    public String getHelpUrl() {
        return setting("helpUrl");
    }

    public String getLegalUrl() {
        return setting("legalUrl");
    }

    /**
     * The server's key (RSA, X.509 in Base64) that passwords are encrypted with; "" when none.
     */
    public String getPublicKey() {
        // Returned as text; turning it into a key is left to the caller.
        return setting("publicKey");
    }

    /**
     * The days a deleted account can still be recovered; "" when the settings don't say.
     */
    public String getMaxUserRecoverDays() {
        // Returned as text, not as a number, so callers must parse it and handle the empty case.
        return setting("maxUserRecoverDays");
    }

    /**
     * The text that warns of an account's deletion; "" when the settings don't say.
     */
    public String getDeleteTipText() {
        return setting("deleteTipText");
    }

    /**
     * The user logs out to log in with another account.
     */
    public void setSwitchAccount(boolean switchAccount) {
        mSwitchAccount = switchAccount;
    }

    public void setUserDeleted(boolean userDeleted) {
        mUserDeleted = userDeleted;
    }

    /**
     * Nobody is logged in any more (the stored accounts stay).
     */
    public void clearLoginState() {
        // Only the user is cleared; the country, flags, deep link and callbacks set earlier stay
        // as they were.
        mUserInfo = null;
    }

    /**
     * The game's logout callback, or null.
     */
    public IGlobalSdkAPICallback.ILogoutCallback getLogoutListener() {
        return InternalCache.getInstance().getLogoutCallback();
    }
}
