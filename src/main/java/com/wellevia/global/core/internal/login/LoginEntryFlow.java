/*
 * Decides how SDK login starts and then runs the chosen path. startLoginFlow reads the stored
 * accounts for the configured game id, newest first. resolveLoginEntryAction maps three flags (a
 * stored account is present, a switch login was requested, quick login is enabled) to one of three
 * results: the login page, a guest login behind a reCAPTCHA check, or a token login with the most
 * recent stored account. A failed guest or token login falls back to the login page, or to the
 * token error page for one server code, and login successes and failures are reported to the SDK
 * recorder. getDeviceTokens uses the same database query to build DeviceToken lists, checking
 * stored tokens with the server or, when none are stored, fetching the device's tokens from the
 * server and saving them.
 */
package com.wellevia.global.core.internal.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.wellevia.global.base.update.config.ConfigManager;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.DeviceToken;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.TokenList;
import com.wellevia.global.core.bean.TokenResults;
import com.wellevia.global.core.db.AccountDbManager;
import com.wellevia.global.core.db.AccountInfo;
import com.wellevia.global.core.manager.AccountManager;
import com.wellevia.global.core.moudle.recaptcha.RecaptchaManager;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.LegalTermsObserver;
import com.wellevia.global.core.net.observer.base.GameObserver;
import com.wellevia.global.core.net.observer.base.UIObserver;
import com.wellevia.global.core.ui.ActivityLogin;
import com.wellevia.global.core.ui.FragmentLegalTerms;
import com.wellevia.global.core.ui.FragmentLogin;
import com.wellevia.global.core.ui.FragmentLoginToken;
import com.wellevia.global.core.ui.FragmentTokenErrorUI;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.core.utils.DeviceUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoginEntryFlow {

    public static final String TAG = "---LoginEntryFlow---";

    /**
     * Results of resolveLoginEntryAction; startLoginFlow switches on them to pick the next step.
     */
    public enum LoginEntryAction {
        GO_LOGIN_PAGE,
        AUTO_GUEST_LOGIN,
        AUTO_TOKEN_LOGIN
    }

    /** 游客登录。 */
    private static void guestLogin(final Context context) {
        // Guest login needs an Activity context, since the context is cast here and again when the
        // login succeeds.
        RecaptchaManager.verifyGuestLogin((Activity) context, false,
                new UIObserver<LoginBean>(context) {
            @Override
            protected void onError(int code, String errorMsg) {
                LogUtils.error("---UIObserver---   guestLogin fail: code:" + code + "  errorMsg:" + errorMsg);
                RecordManager.getSdkRecorder().recordLoginFail("Guest", "user", code + ":" + errorMsg);
                // A failed guest login is recorded under type "Guest" and then opens the login
                // page, so the user can still sign in by hand.
                goLoginPage(context);
            }

            @Override
            protected String setTag() {
                return context.toString();
            }

            @Override
            protected void onSuccess(LoginBean data) {
                RecordManager.getSdkRecorder().recordLoginSuccess("Guest", data.getUid(), "user");
                // Guest login passes login type 0; tokenLogin passes the stored account's type
                // instead.
                LoginResultHandler.onLoginSuccess((Activity) mContext, null, data, 0);
            }
        });
    }

    /**
     * Called only from the query error path of startLoginFlow, where no account list is available.
     */
    private static void loginWithoutLocalAccount(Context context) {
        if (!AccountManager.getInstance().isSwitchLogin() && AccountManager.getInstance().isQuickLoginEnabled()) {
            guestLogin(context);
        } else {
            showLoginEntryView(context);
        }
    }

    /**
     * The result arrives asynchronously through the database observer. autoTokenLogin relies on
     * the list being sorted newest first, because it takes index 0.
     */
    public static void startLoginFlow(final Context context) {
        String gameId = ConfigManager.getInstance().getGameId();
        AccountDbManager.getInstance().queryAllOrderByTimeDESC(gameId, new Observer<List<AccountInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                // A failed database read is handled as if no account were stored: quick (guest)
                // login when enabled and no switch login was asked for, otherwise the login entry
                // page.
                LogUtils.error(TAG + "queryAllOrderByTimeDESC error:" + e);
                loginWithoutLocalAccount(context);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(List<AccountInfo> accountInfos) {
                LogUtils.debug(TAG + "DB account：" + accountInfos.toString());
                // Any non-empty list counts as having a local token, whatever state its tokens are
                // in, so a token login is tried unless switch login is set.
                boolean hasLocalToken = !accountInfos.isEmpty();
                boolean isSwitchLogin = AccountManager.getInstance().isSwitchLogin();
                boolean quickLoginEnabled = AccountManager.getInstance().isQuickLoginEnabled();
                // For example, a stored account with switch login false gives AUTO_TOKEN_LOGIN
                // whatever quick login is set to; no account, no switch login and quick login
                // false gives GO_LOGIN_PAGE.
                switch (resolveLoginEntryAction(hasLocalToken, isSwitchLogin, quickLoginEnabled)) {
                    case GO_LOGIN_PAGE:
                        goLoginPage(context);
                        break;
                    case AUTO_GUEST_LOGIN:
                        guestLogin(context);
                        break;
                    case AUTO_TOKEN_LOGIN:
                        autoTokenLogin(context, accountInfos);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Starts ActivityLogin from the given context, hosting the fragment chosen by
     * getLoginEntryFragment, with no arguments bundle.
     */
    private static void showLoginEntryView(Context context) {
        Class<? extends Fragment> targetFragment = getLoginEntryFragment();

        LogUtils.debug("showLoginEntryView targetFragment=" + targetFragment.getSimpleName());

        context.startActivity(ActivityLogin.getIntent(context, targetFragment, null));
    }

    private static void autoTokenLogin(Context context, List<AccountInfo> accountInfoList) {
        // Only the first, most recently used account is tried. The list is non-empty here because
        // AUTO_TOKEN_LOGIN is returned only when a stored account exists.
        AccountInfo accountInfo = accountInfoList.get(0);
        tokenLogin(context, accountInfo.getToken(), accountInfo.getUid(), accountInfo.getType());
    }

    private static void showTokenErrorPage(Context context, int type) {
        Bundle bundle = new Bundle();
        // FragmentTokenErrorUI receives the failed account's login type under the key login_type.
        bundle.putInt("login_type" ,type);
        context.startActivity(ActivityLogin.getIntent(context, FragmentTokenErrorUI.class, bundle));
    }

    /** 逻辑分流：切换登录 -> 登录页；有本地token -> token自动登录；其他情况：能快速登录时 -> 游客登录，否则进入登录页。 */
    public static LoginEntryAction resolveLoginEntryAction(
            boolean hasLocalToken, boolean isSwitchLogin, boolean quickLoginEnabled) {
        LogUtils.debug(TAG + "resolveLoginEntryAction：" + hasLocalToken + " " + isSwitchLogin + " " + quickLoginEnabled);
        // Switch login takes priority over everything else: with all three flags true the result
        // is GO_LOGIN_PAGE, not a token login.
        if (isSwitchLogin) {
            return LoginEntryAction.GO_LOGIN_PAGE;
        }
        if (hasLocalToken) {
            return LoginEntryAction.AUTO_TOKEN_LOGIN;
        }
        // Reached only when there is no stored account and no switch login.
        return quickLoginEnabled ? LoginEntryAction.AUTO_GUEST_LOGIN : LoginEntryAction.GO_LOGIN_PAGE;
    }

    public static Class<? extends Fragment> getLoginEntryFragment() {
        // The token login page flag on AccountManager chooses between the two entry fragments.
        if (AccountManager.getInstance().isTokenLoginPageEnabled()) {
            return FragmentLoginToken.class;
        }
        return FragmentLogin.class;
    }

    /**
     * Package-private alias of showLoginEntryView, used by the failure paths in this class.
     */
    static void goLoginPage(Context context) {
        showLoginEntryView(context);
    }

    /**
     * token login
     */
    private static void tokenLogin(final Context context, String token, String uid, final int type) {
        // Sends the stored token, uid and account type to the server. The UIObserver context is
        // later cast to Activity on success, so this also needs an Activity context.
        NetApi.tokenLogin(context, token, uid, type,
                new UIObserver<LoginBean>(context) {
                    @Override
                    protected void onError(int code, String errorMsg) {
                        LogUtils.error("---UIObserver---   auth tokenLogin fail: code:" + code + "  errorMsg" + errorMsg);
                        // Server code 20001 is the only one that opens the token error page for
                        // this account type; any other failure opens the normal login page.
                        if (code == 20001) {
                            showTokenErrorPage(context, type);
                        } else {
                            goLoginPage(context);
                        }
                        // The failure is recorded after navigation, labeled with the type name
                        // from ConvertUtil and the "token" source.
                        RecordManager.getSdkRecorder().recordLoginFail(ConvertUtil.getLoginTypeName(type), "token", code + ":" + errorMsg);
                    }

                    @Override
                    protected String setTag() {
                        return mContext.toString();
                    }

                    @Override
                    protected void onSuccess(LoginBean data) {
                        // Unlike guest login, success is handed to LoginResultHandler before it is
                        // recorded, and the stored account type goes with it.
                        LoginResultHandler.onLoginSuccess((Activity) mContext, null, data, type);

                        RecordManager.getSdkRecorder().recordLoginSuccess(ConvertUtil.getLoginTypeName(type), data.getUid(), "token");
                    }
                }, false);
    }


    /**
     * Collects the accounts this device can log in with and hands them to callback. onGetFail is
     * called only when the database query itself fails; network errors still call onGetSuccess,
     * possibly with an empty list.
     */
    public static void getDeviceTokens(final Context context, final IGlobalSdkAPICallback.IGetDeviceTokenCallback callback) {
        String gameId = ConfigManager.getInstance().getGameId();
        AccountDbManager.getInstance().queryAllOrderByTimeDESC(gameId, new Observer<List<AccountInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.debug(TAG + "getDeviceTokens:" + e.getMessage());
                callback.onGetFail();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(List<AccountInfo> accountInfoList) {
                LogUtils.debug("数据库数据：" + accountInfoList.toString());
                resolveDeviceTokens(accountInfoList, callback, context);
            }
        });
    }

    /**
     * Stores the callback on AccountManager before requesting the terms, because the response goes
     * to LegalTermsObserver and not back to this method.
     */
    public static void checkLegalTerms(Context context, final FragmentLegalTerms.LegalTermsCallback legalTermsCallback) {
        AccountManager.getInstance().setLegalTermsCallback(legalTermsCallback);
        NetApi.getLegalTerms(context, new LegalTermsObserver(context));
    }

    /**
     * Removes every entry with the given uid, not only the first, and uses the iterator so the
     * list can change while it is being walked.
     */
    private static void removeAccount(List<AccountInfo> accountInfoList, String uid) {
        Iterator<AccountInfo> iterator = accountInfoList.iterator();
        while (iterator.hasNext()) {
            AccountInfo temp = iterator.next();
            if (temp.getUid().equals(uid)) {
                iterator.remove();
            }
        }
    }

    /**
     * Takes one of two paths. With stored accounts, they are checked with the server and expired
     * ones are dropped; with none, the server is asked for tokens tied to the device id, and the
     * answer is saved locally. tokenList is shared by the callbacks and starts empty, so any error
     * is reported as a success with an empty list.
     */
    private static void resolveDeviceTokens(final List<AccountInfo> accountInfoList, final IGlobalSdkAPICallback.IGetDeviceTokenCallback callback, final Context context) {
        final List<DeviceToken> tokenList = new ArrayList<>();
        if (accountInfoList != null && accountInfoList.size() > 0) {
            NetApi.checkTokenList(context, ConvertUtil.toUserTokens(accountInfoList),
                    new GameObserver<TokenResults>(context) {
                        @Override
                        protected String setTag() {
                            return context.toString();
                        }

                        @Override
                        protected void onError(int code, String errorMsg) {
                            LogUtils.error("game checkTokenList error code=" + code + " errorMsg=" + errorMsg);
                            callback.onGetSuccess(tokenList);
                        }

                        @Override
                        protected void onSuccess(TokenResults data) {
                            // A missing or empty status list gives an empty result even though
                            // stored accounts exist, and nothing is deleted in this case.
                            if (data == null || data.getUserTokenList() == null || data.getUserTokenList().isEmpty()) {
                                LogUtils.warn("---GameObserver---game should not happen checkTokenList data is empty");
                                callback.onGetSuccess(tokenList);
                                return;
                            }
                            // Tokens reported as expired are deleted from both the database and
                            // the in-memory list, so the loop below converts only the accounts
                            // that remain. For example, three stored accounts with one expired
                            // give two DeviceTokens.
                            for (TokenResults.TokenStatus tokenStatus : data.getUserTokenList()) {
                                if (tokenStatus.isExpire()) {
                                    LogUtils.debug("---GameObserver---game token expire delete it:" + tokenStatus.getUserId());
                                    AccountDbManager.getInstance().deleteByUid(tokenStatus.getUserId());
                                    removeAccount(accountInfoList, tokenStatus.getUserId());
                                }
                            }
                            for (AccountInfo accountInfo : accountInfoList) {
                                DeviceToken deviceToken = new DeviceToken();
                                deviceToken.setUid(accountInfo.getUid());
                                deviceToken.setToken(accountInfo.getToken());
                                deviceToken.setLastLoginTime(accountInfo.getLastLoginTime());
                                deviceToken.setLoginCount(accountInfo.getLoginCount());
                                // Null names and avatars become empty strings for the callback.
                                deviceToken.setUsername(accountInfo.getName() == null ? "" : accountInfo.getName());
                                deviceToken.setAvatar(accountInfo.getAvatar() == null ? "" : accountInfo.getAvatar());
                                // Type 0 is reported as "ge" with an empty third type; any other
                                // type is reported as "third", with its name from ConvertUtil.
                                if (accountInfo.getType() == 0) {
                                    deviceToken.setType("ge");
                                    deviceToken.setThirdType("");
                                } else {
                                    deviceToken.setType("third");
                                    deviceToken.setThirdType(ConvertUtil.getThirdTypeName(accountInfo.getType()));
                                }
                                tokenList.add(deviceToken);
                            }
                            callback.onGetSuccess(tokenList);
                        }
                    });
        } else {
            NetApi.queryDeviceTokens(context, DeviceUtil.getDeviceId(context),
                    new GameObserver<TokenList>(context) {
                        @Override
                        protected String setTag() {
                            return context.toString();
                        }

                        @Override
                        protected void onError(int code, String errorMsg) {
                            LogUtils.error("---GameObserver---gameHandleDbInfo code = " + code + " errorMsg = " + errorMsg);
                            callback.onGetSuccess(tokenList);
                        }

                        @Override
                        protected void onSuccess(TokenList data) {
                            // A null response or token list gives an empty success without saving
                            // anything.
                            if (data != null && data.getTokens() != null) {
                                // Saved before conversion, so a later getDeviceTokens call finds
                                // stored accounts and takes the token-check path.
                                AccountDbManager.getInstance().saveTokens(data);
                                for (TokenList.Token token : data.getTokens()) {
                                    DeviceToken deviceToken = token.toDeviceToken();
                                    tokenList.add(deviceToken);
                                }
                            }
                            callback.onGetSuccess(tokenList);
                        }
                    });
        }
    }
}
