/*
 * Singleton facade that forwards each call to its one ActivitySdkImpl. Only init also touches
 * another component: it hands the same config to ActivityCallbackManager, so close and
 * survey-finish events reach that config's listeners. Until init runs, ActivityCallbackManager
 * holds no config, and those events reach no listener.
 */
package com.wellevia.global.core.web;

import android.app.Activity;
import android.content.Context;

import com.wellevia.global.core.web.callback.ResultCallBack;
import com.wellevia.global.core.web.manager.ActivityCallbackManager;

import java.util.HashMap;

/**
 * The web activities as the SDK uses them: one engine ({@link ActivitySdkImpl}) set up with an
 * {@link ActivityConfig}, showing activity and survey pages in a dialog.
 */
public class ActivitySDK {
    /**
     * The instance is created eagerly at class load, so getInstance never returns null.
     */
    private static final ActivitySDK sInstance = new ActivitySDK();
    private final ActivitySdkImpl mImpl = new ActivitySdkImpl();

    public static ActivitySDK getInstance() {
        return sInstance;
    }

    /**
     * The page sent an action; the reply goes back to it through the callback.
     */
    public interface OnJsActionListener {
        /**
         * In the bridge, each call to callBack sends one message back to the page.
         */
        void onJsAction(String action, ResultCallBack callBack);
    }

    public interface OnWebCloseListener {
        void onWebClose();
    }

    public interface OnSurveyFinishListener {
        void onSurveyFinish(String url, String status);
    }

    /**
     * The page's answer to a message the native side sent it.
     */
    public interface OnJsResponseListener {
        void onJsResponse(String response);
    }

    public interface OnActivityDataListener {
        void onSuccess(String data);

        void onFail(int code, String message);
    }

    /**
     * Replaces the configuration; the next page shown uses it.
     */
    public void init(ActivityConfig config) {
        mImpl.init(config);
        // ActivityCallbackManager keeps this same object, not a copy, so later changes to its
        // listeners are seen there too.
        ActivityCallbackManager.getInstance().setConfig(config);
    }

    public void showWebViewWithUrl(Activity activity, String url) {
        mImpl.showWebViewWithUrl(activity, url);
    }

    public void showSurveyUrl(Activity activity, String url, OnWebCloseListener onSurveyCloseListener,
                              OnSurveyFinishListener onSurveyFinishListener) {
        mImpl.showSurveyUrl(activity, url, onSurveyCloseListener, onSurveyFinishListener);
    }

    /**
     * The activities the server offers, as its JSON.
     */
    public void getActivityData(Context context, String postUrl, String appId, HashMap<String, String> params,
                                boolean usePostParam, boolean override, OnActivityDataListener callback) {
        mImpl.getActivityData(context, postUrl, appId, params, usePostParam, override, callback);
    }

    /**
     * Closes the page shown, as its close button does.
     */
    public void close() {
        mImpl.close();
    }

    public void release() {
        mImpl.release();
    }
}
