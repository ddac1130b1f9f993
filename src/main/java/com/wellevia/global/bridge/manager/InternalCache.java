/*
 * Keeps, in one process-wide instance created at class load, the current activity, the login and
 * logout callbacks, the back-press and resize listeners, and a Handler on the main looper. Values
 * live only in memory, each setter call replaces the stored value, and nothing is persisted.
 */
package com.wellevia.global.bridge.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.wellevia.global.bridge.callback.IGlobalBridgeAPICallback;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.decorator.LoginCallbackDecorator;

/**
 * 内存缓存
 */
public class InternalCache {

    private static final InternalCache sInternalCache = new InternalCache();

    public static InternalCache getInstance() {
        return sInternalCache;
    }

    private InternalCache() {
    }

    /**
     * Held as a strong reference until it is replaced or set to null.
     */
    private Activity mActivity;
    private IGlobalSdkAPICallback.ILoginCallback mLoginCallback;
    private IGlobalSdkAPICallback.ILogoutCallback mLogoutCallback;

    private IGlobalBridgeAPICallback.IOnBackPressed mOnBackPressed;
    private IGlobalBridgeAPICallback.IOnUnityPlayerResize mOnUnityPlayerResize;

    /**
     * Bound to the main looper, so work posted through getHandler runs on the UI thread whatever
     * thread posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Returns the decorator that wraps the callback given to setLoginCallback, not that callback
     * itself.
     */
    public IGlobalSdkAPICallback.ILoginCallback getLoginCallback() {
        return mLoginCallback;
    }

    /**
     * The SDK answers the game through LoginCallbackDecorator, which records each outcome and
     * ends the login in progress.
     */
    public void setLoginCallback(IGlobalSdkAPICallback.ILoginCallback loginCallback) {
        // Passing null clears the callback instead of wrapping it.
        mLoginCallback = loginCallback == null ? null : new LoginCallbackDecorator(loginCallback);
    }

    public IGlobalSdkAPICallback.ILogoutCallback getLogoutCallback() {
        return mLogoutCallback;
    }

    public void setLogoutCallback(IGlobalSdkAPICallback.ILogoutCallback logoutCallback) {
        // Unlike the login callback, this one is stored as given.
        mLogoutCallback = logoutCallback;
    }

    public IGlobalBridgeAPICallback.IOnBackPressed getOnBackPressed() {
        return mOnBackPressed;
    }

    public void setOnBackPressed(IGlobalBridgeAPICallback.IOnBackPressed onBackPressed) {
        mOnBackPressed = onBackPressed;
    }

    public IGlobalBridgeAPICallback.IOnUnityPlayerResize getOnUnityPlayerResize() {
        return mOnUnityPlayerResize;
    }

    public void setOnUnityPlayerResize(IGlobalBridgeAPICallback.IOnUnityPlayerResize onUnityPlayerResize) {
        mOnUnityPlayerResize = onUnityPlayerResize;
    }

    public Handler getHandler() {
        return mHandler;
    }

}
