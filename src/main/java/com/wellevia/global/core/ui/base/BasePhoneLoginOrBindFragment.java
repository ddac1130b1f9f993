/*
 * Holds the state shared by the phone login and phone bind steps: onInitData reads the number,
 * country code and mode from the arguments before the view exists. Subclasses call setTitleView to
 * get the title and back and close wiring for the mode, and recordClickSure to count the confirm
 * tap. They pass a LoginObserver to their request. On success that observer either hands the
 * result to LoginSessionUtils, for a login, or stores the refreshed user and shows a toast, for a
 * bind. The same mIsLogin flag drives all three.
 */
package com.wellevia.global.core.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.net.observer.ResponseObserver;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.utils.ToastUtils;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.db.AccountDbManager;
import com.wellevia.global.core.internal.login.LoginSessionUtils;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.activitysdk.ActivitySdkHelper;
import com.wellevia.global.core.moudle.record.LoginRecordManager;
import com.wellevia.global.core.net.observer.base.BaseObserver;

/**
 * Base of the phone (or email) steps that log a user in, or bind the account to the logged-in
 * user. Reads the account and the mode that the previous step handed on.
 */
public abstract class BasePhoneLoginOrBindFragment extends BaseLanguageFragment {
    /**
     * 8 is an email account; anything else a phone number with its country code.
     */
    protected int verifyType;
    protected String emailAccount;
    protected String phoneNumber;
    protected String countryCode;
    /**
     * Without any arguments this stays false, so the screen acts as a bind; with arguments but no
     * key it defaults to true.
     */
    protected boolean mIsLogin;

    @Override
    protected void onInitData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsLogin = bundle.getBoolean("fragment_phone_is_login", true);
            phoneNumber = bundle.getString("phone_number");
            countryCode = bundle.getString("country_code");
        }
    }

    /**
     * Back pops to the previous step; close calls finishSelf, which by default closes the whole
     * activity.
     */
    protected void setTitleView(SdkHeadTitleView titleView) {
        titleView.setTitleText(ResourceUtils.getString(mActivity,
                mIsLogin ? "global_lib_phone_pwd_login" : "global_lib_phone_bind"));
        titleView.setLeftVisibility(View.VISIBLE);
        titleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                goBack();
            }

            @Override
            public void clickNavClose() {
                finishSelf();
            }
        });
    }

    /**
     * Counts the confirm tap under login or bind according to mIsLogin.
     */
    protected void recordClickSure() {
        if (mIsLogin) {
            LoginRecordManager.getInstance().recordPhoneLoginClickSure();
        } else {
            LoginRecordManager.getInstance().recordPhoneBindClickSure();
        }
    }

    /**
     * Ends the step: a login is handed to the SDK's login session; a bind refreshes the user and
     * its stored account. Both close the screens.
     */
    protected class LoginObserver extends BaseObserver<LoginBean> {

        public LoginObserver(Context context) {
            super(context);
        }

        @Override
        protected void onSuccess(LoginBean loginBean) {
            if (mIsLogin) {
                // A login ends here; nothing in this method closes the screen.
                LoginSessionUtils.handleLoginSuccess(mActivity, loginBean);
            } else {
                // The order is: replace the in-memory user, update the stored account, show the
                // toast, close, then notify ActivitySdkHelper of the bind.
                SdkManager.getInstance().setUserInfo(new UserInfo(loginBean));
                AccountDbManager.getInstance().updateLogin(loginBean);
                ToastUtils.show(ResourceUtils.getString(mActivity, "global_lib_bind_success"));
                finishSelf();
                ActivitySdkHelper.notifyBindSuccess();
            }
        }

        @Override
        protected void onError(int code, String errorMsg) {
            // A network error shows a local hint; any other code shows the server's message as
            // received.
            ToastUtils.show(code == ResponseObserver.NETWORK_ERROR
                    ? ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint")
                    : errorMsg);
        }

        @Override
        protected String setTag() {
            // Tags the request with the outer fragment's string, so the request is tied to that
            // screen instance.
            return BasePhoneLoginOrBindFragment.this.toString();
        }
    }
}
