package com.wellevia.global.core.internal.login;

import android.app.Activity;

import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.db.AccountDbManager;
import com.wellevia.global.core.manager.SdkManager;

public class LoginSessionUtils {

    /**
     * Keeps the user for the SDK's screens, stores the account, tells the game and closes the
     * login screens.
     */
    public static void handleLoginSuccess(Activity activity, LoginBean loginBean) {
        SdkManager.getInstance().setUserInfo(new UserInfo(loginBean));
        AccountDbManager.getInstance().insertLogin(loginBean);
        IGlobalSdkAPICallback.ILoginCallback callback = SdkManager.getInstance().getLoginCallback();
        if (callback != null) {
            callback.onLoginSuccess(loginBean.getUsername(), loginBean.getUid(), loginBean.getToken());
        }
        activity.finish();
    }
}
