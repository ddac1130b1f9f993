/*
 * Keeps one shared instance that screens call after account requests. A success replaces the SDK's
 * current user and writes the login to the account store, and a failure becomes a toast.
 */
package com.wellevia.global.core.platform;

import com.wellevia.global.base.ApplicationHolder;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.net.observer.ResponseObserver;
import com.wellevia.global.base.utils.ToastUtils;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.db.AccountDbManager;
import com.wellevia.global.core.manager.SdkManager;

/**
 * Ends the user center's account changes: the login they return is kept as the user's (and its
 * stored account), or the user sees why they failed.
 */
public class PlatformManager {
    private static final PlatformManager sInstance = new PlatformManager();

    public static PlatformManager getInstance() {
        return sInstance;
    }

    public void onSuccess(LoginBean loginBean) {
        // The in-memory user is set first, then AccountDbManager stores the same LoginBean.
        SdkManager.getInstance().setUserInfo(new UserInfo(loginBean));
        AccountDbManager.getInstance().updateLogin(loginBean);
    }

    public void onFail(int code, String message) {
        // A network error shows a fixed localized prompt instead of message; any other code shows
        // the message as it came.
        ToastUtils.show(code == ResponseObserver.NETWORK_ERROR
                ? ResourceUtils.getString(ApplicationHolder.getContext(), "global_lib_warm_prompt_hint")
                : message);
    }
}
