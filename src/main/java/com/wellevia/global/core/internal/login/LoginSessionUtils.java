/*
 * Finishes a login in one of two ways. handleLoginSuccess sends a login whose privacy map holds an
 * age agreement to the kid agreement screen, with the LoginBean in the bundle. Any other login
 * goes straight to navigateToLogin, which sets the SDK's user, stores the account, calls the
 * game's onLoginSuccess, flushes a held deep link and closes the activity. The agreement flow
 * returns through navigateAfterAuthenticityPass, or through the two-argument navigateToLogin,
 * which reports a cancel.
 */
package com.wellevia.global.core.internal.login;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.db.AccountDbManager;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.deeplink.DeepLink;
import com.wellevia.global.core.ui.ActivityPrivacyPolicy;
import com.wellevia.global.core.ui.FragmentAgreementRegisterBase;
import com.wellevia.global.core.ui.FragmentAgreementRegisterKid;

public class LoginSessionUtils {

    /**
     * A login whose answer carries the age agreement opens the agreement first, and the login ends
     * when the agreement does; any other login ends here. Either way the login screens close.
     */
    public static void handleLoginSuccess(Activity activity, LoginBean loginBean) {
        // The map and its age agreement must both be present; a null map or a null agreement skips
        // the agreement and ends the login at once.
        if (loginBean.getUserPrivacyMap() != null && loginBean.getUserPrivacyMap().getAgeAgreement() != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(FragmentAgreementRegisterBase.AGREEMENT_LOGIN_DATA, loginBean);
            activity.startActivity(ActivityPrivacyPolicy.getIntent(activity, FragmentAgreementRegisterKid.class, bundle));
            // The return below stops the login from also ending here, so it ends only after the
            // agreement.
            activity.finish();
            return;
        }
        // The fragment is null because no fragment takes part when the login ends straight away.
        navigateToLogin(activity, null, loginBean, loginBean.getLoginType());
    }

    /**
     * Ends the login with the user: keeps the user for the SDK's screens, stores the account,
     * tells the game, records a held event link and closes the screen.
     */
    public static void navigateToLogin(Activity activity, Fragment fragment, LoginBean loginBean, int loginType) {
        // The user is set and the account stored before the game's callback runs, so the SDK
        // already holds the user when the game is told.
        SdkManager.getInstance().setUserInfo(new UserInfo(loginBean));
        AccountDbManager.getInstance().insertLogin(loginBean);
        IGlobalSdkAPICallback.ILoginCallback callback = SdkManager.getInstance().getLoginCallback();
        // With no callback registered, the login still completes; the game is simply not told.
        if (callback != null) {
            callback.onLoginSuccess(loginBean.getUsername(), loginBean.getUid(), loginBean.getToken());
        }
        // Runs after the callback and before the screen closes.
        DeepLink.flushPendingDeepLink();
        activity.finish();
    }

    /**
     * The agreement is left without an age that lets the user in: the login ends without a user
     * (the game hears it was cancelled) and the screen closes.
     */
    public static void navigateToLogin(Activity activity, Fragment fragment) {
        // The SDK's user is not set here and no account is stored; only the cancel is reported.
        IGlobalSdkAPICallback.ILoginCallback callback = SdkManager.getInstance().getLoginCallback();
        if (callback != null) {
            callback.onLoginCancel();
        }
        activity.finish();
    }

    /**
     * The age verification passed: the login ends with the user.
     */
    public static void navigateAfterAuthenticityPass(Activity activity, Fragment fragment, LoginBean loginBean,
                                                     int loginType) {
        // Same steps as a direct login; the user's type comes from loginBean, and loginType is
        // passed along without being read.
        navigateToLogin(activity, fragment, loginBean, loginType);
    }
}
