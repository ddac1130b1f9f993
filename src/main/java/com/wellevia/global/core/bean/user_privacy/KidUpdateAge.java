/*
 * Carries the result of a kid age update: a status string, a kid challenge page URL, the URL that
 * closes that page, and a LoginBean login result. Gson fills the fields from the JSON keys named
 * in SerializedName, and the object passes between Android components as a Parcelable.
 */
package com.wellevia.global.core.bean.user_privacy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.wellevia.global.core.bean.LoginBean;

public class KidUpdateAge implements Parcelable {

    /**
     * 结果状态
     */
    public enum Status {
        PASS,
        CHALLENGE, // 需要行为验证（kid挑战）
        AUTHENTICITY; // 需要实名认证

        /**
         * Matches the exact, case-sensitive text only, so "PASS" gives PASS but "pass", an empty
         * string or null all give null, and callers must handle a null result.
         */
        public static Status fromString(String value) {
            if (value == null) {
                return null;
            }
            switch (value) {
                case "PASS":
                    return PASS;
                case "CHALLENGE":
                    return CHALLENGE;
                case "AUTHENTICITY":
                    return AUTHENTICITY;
                default:
                    return null;
            }
        }
    }

    /**
     * Stays the raw string from JSON; Status.fromString converts it, and any text it does not
     * recognise converts to null.
     */
    @Expose
    @SerializedName("status")
    public String status; // PASS, CHALLENGE, AUTHENTICITY

    /**
     * kid挑战页面URL
     */
    @Expose
    @SerializedName("url")
    public String url;

    // 关闭kid挑战页面的URL
    @Expose
    @SerializedName("closeUrl")
    public String closeUrl;

    /**
     * 登录结果
     */
    @Expose
    @SerializedName("loginResult")
    public LoginBean loginResult;

    /**
     * Reads status, url, closeUrl, then loginResult, the same order writeToParcel writes them;
     * changing one order without the other shifts every value into the wrong field.
     */
    protected KidUpdateAge(Parcel in) {
        this.status = in.readString();
        this.url = in.readString();
        this.closeUrl = in.readString();
        // LoginBean's class loader lets readParcelable locate its CREATOR, and a loginResult
        // written as null comes back as null.
        this.loginResult = in.readParcelable(LoginBean.class.getClassLoader());
    }

    public String getCloseUrl() {
        return closeUrl;
    }

    public LoginBean getLoginResult() {
        return loginResult;
    }

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "KidUpdateAge{" +
                "status='" + status + '\'' +
                ", url='" + url + '\'' +
                ", closeUrl='" + closeUrl + '\'' +
                ", url='" + url + '\'' +
                ", closeUrl='" + closeUrl + '\'' +
                ", loginResult=" + loginResult +
                '}';
    }

    private boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads back, so keep the two in
        // step.
        dest.writeString(this.status);
        dest.writeString(this.url);
        dest.writeString(this.closeUrl);
        dest.writeParcelable(this.loginResult, flags);
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a Parcel; createFromParcel
     * delegates to the protected constructor.
     */
    public static final Parcelable.Creator<KidUpdateAge> CREATOR =
            new Parcelable.Creator<KidUpdateAge>() {
                @Override
                public KidUpdateAge createFromParcel(Parcel in) {
                    return new KidUpdateAge(in);
                }

                @Override
                public KidUpdateAge[] newArray(int size) {
                    return new KidUpdateAge[size];
                }
            };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are among the parceled contents.
        return 0;
    }
}
