/*
 * Singleton that routes page outcomes to the listeners of the config that ActivitySDK.init set. It
 * also vets URLs before a page is shown. With no config set, close events are only logged and
 * survey-finish events are ignored.
 */
package com.wellevia.global.core.web.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.web.ActivityConfig;

/**
 * Tells the listeners of the configuration what became of the page: it closed (a survey's own
 * listener, else the page's) or a survey finished. Errors are logged.
 */
public class ActivityCallbackManager {
    private static final ActivityCallbackManager sInstance = new ActivityCallbackManager();
    private ActivityConfig mConfig;

    public static ActivityCallbackManager getInstance() {
        return sInstance;
    }

    public void setConfig(ActivityConfig config) {
        mConfig = config;
    }

    /**
     * Only a web page (http or https) can be shown, and only over an activity that is still up.
     */
    public boolean checkUrl(Activity activity, String url) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(url)) {
            LogUtils.e("ActivityCallbackManager cannot show " + url);
            return false;
        }
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            LogUtils.e("ActivityCallbackManager not a web page: " + url);
            return false;
        }
        return true;
    }

    public void onError(int code, String message) {
        LogUtils.e("ActivityCallbackManager error " + code + " " + message);
    }

    /**
     * The page at url closed (url null: it was never shown).
     */
    public void onClose(String url) {
        LogUtils.d("ActivityCallbackManager close " + url);
        if (mConfig == null) {
            return;
        }
        // A survey with no survey close listener tells nobody; it does not fall back to
        // mOnWebCloseListener.
        if (mConfig.isSurvey && mConfig.mOnSurveyCloseListener != null) {
            mConfig.mOnSurveyCloseListener.onWebClose();
        } else if (!mConfig.isSurvey && mConfig.mOnWebCloseListener != null) {
            mConfig.mOnWebCloseListener.onWebClose();
        }
    }

    public void onSurveyFinish(String url, String status) {
        // A finish is reported only when the config is marked as a survey.
        if (mConfig != null && mConfig.isSurvey && mConfig.mOnSurveyFinishListener != null) {
            mConfig.mOnSurveyFinishListener.onSurveyFinish(url, status);
        }
    }
}
