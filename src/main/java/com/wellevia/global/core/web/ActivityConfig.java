/*
 * Holds the settings that a page dialog and the bridge read: display flags, signing keys by app
 * id, request headers, ids, and the callbacks for actions, closing and survey completion. The
 * Builder fills a single instance. The Parcelable part carries only the flags, the two maps and
 * the two ids, so in a copy read back from a parcel the reporter and every listener are null.
 */
package com.wellevia.global.core.web;

import android.os.Parcel;
import android.os.Parcelable;

import com.wellevia.global.core.web.dfga.IDfgaInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * How pages are shown and answered: the listeners for the page's actions and its closing, the
 * sign keys by app id, the headers sent with the page, and the page's look. The listeners and the
 * reporter are not parcelled.
 */
public class ActivityConfig implements Parcelable {
    /**
     * A dialog passes this to WebView.setWebContentsDebuggingEnabled when it creates its view.
     */
    public boolean mDebug;
    /**
     * 0: the page with a close button; 2 (surveys): a bar with the page's title and a close button.
     */
    public int barStyle;
    /**
     * This one flag drives both the wide viewport and the overview mode of the dialog's WebView.
     */
    public boolean mLoadWithOverviewMode;
    public boolean isSurvey;
    /**
     * Maps app id to signing key; a later addSignInfo for the same id replaces the earlier key.
     */
    public Map<String, String> mSignatureInfo = new HashMap<>();
    /**
     * Maps header name to value; the dialog passes these as the extra headers of its loadUrl call.
     */
    public Map<String, String> mHeadInfo = new HashMap<>();
    public String mChannelId;
    public String mMediaId;
    public IDfgaInterface mDfgaInterface;
    public ActivitySDK.OnJsActionListener mOnJsActionListener;
    public ActivitySDK.OnWebCloseListener mOnWebCloseListener;
    public ActivitySDK.OnWebCloseListener mOnSurveyCloseListener;
    public ActivitySDK.OnSurveyFinishListener mOnSurveyFinishListener;

    ActivityConfig() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Booleans travel as 1 or
     * 0, and the maps are filled in place into the fields' fresh HashMaps.
     */
    protected ActivityConfig(Parcel in) {
        mDebug = in.readInt() == 1;
        barStyle = in.readInt();
        mLoadWithOverviewMode = in.readInt() == 1;
        isSurvey = in.readInt() == 1;
        in.readMap(mSignatureInfo, String.class.getClassLoader());
        in.readMap(mHeadInfo, String.class.getClassLoader());
        mChannelId = in.readString();
        mMediaId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDebug ? 1 : 0);
        dest.writeInt(barStyle);
        dest.writeInt(mLoadWithOverviewMode ? 1 : 0);
        dest.writeInt(isSurvey ? 1 : 0);
        dest.writeMap(mSignatureInfo);
        dest.writeMap(mHeadInfo);
        dest.writeString(mChannelId);
        dest.writeString(mMediaId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActivityConfig> CREATOR = new Creator<ActivityConfig>() {
        @Override
        public ActivityConfig createFromParcel(Parcel in) {
            return new ActivityConfig(in);
        }

        @Override
        public ActivityConfig[] newArray(int size) {
            return new ActivityConfig[size];
        }
    };

    /**
     * build() returns the same instance every time, so setters called after build still change a
     * config that was already handed out.
     */
    public static class Builder {
        private final ActivityConfig mConfig = new ActivityConfig();

        public Builder setOnJsActionListener(ActivitySDK.OnJsActionListener listener) {
            mConfig.mOnJsActionListener = listener;
            return this;
        }

        /**
         * The key that signs the requests of that app id.
         */
        public Builder addSignInfo(String appId, String key) {
            mConfig.mSignatureInfo.put(appId, key);
            return this;
        }

        /**
         * A header sent with the page's request.
         */
        public Builder addHeadInfo(String name, String value) {
            mConfig.mHeadInfo.put(name, value);
            return this;
        }

        public Builder setOnWebCloseListener(ActivitySDK.OnWebCloseListener listener) {
            mConfig.mOnWebCloseListener = listener;
            return this;
        }

        /**
         * Lets the WebView's content be debugged.
         */
        public Builder setDebug(boolean debug) {
            mConfig.mDebug = debug;
            return this;
        }

        /**
         * Shows the page zoomed out to the dialog's width.
         */
        public Builder setLoadWithOverviewMode(boolean loadWithOverviewMode) {
            mConfig.mLoadWithOverviewMode = loadWithOverviewMode;
            return this;
        }

        public ActivityConfig build() {
            return mConfig;
        }
    }
}
