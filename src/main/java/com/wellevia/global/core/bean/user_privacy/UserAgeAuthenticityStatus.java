/*
 * Describes a user's age verification state, together with country details, age ranges, prompt
 * texts and a retry allowance, and turns the raw status string into UI decisions. Every decision
 * method parses status through Status.fromString on each call, so a missing or unknown status
 * becomes null, which counts as neither PASS nor NOT_REQUIRED. After parsing, callers may supply a
 * fallback for currentCountry. Instances cross components as a Parcelable, read and written in
 * matching field order.
 */
package com.wellevia.global.core.bean.user_privacy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 年龄认证状态，实名
 */
public class UserAgeAuthenticityStatus implements Parcelable {

    /**
     * Builds an empty instance: age starts at 0, every reference field is null, and
     * getParsedStatus therefore returns null.
     */
    public UserAgeAuthenticityStatus() {
    }

    /**
     * 状态
     */
    public enum Status {
        /**
         * 无需年龄实名
         */
        NOT_REQUIRED,
        /**
         * 已通过
         */
        PASS,
        /**
         * 未验证
         */
        UNVERIFIED,
        /**
         * 未验证，无年龄
         */
        UNVERIFIED_WITH_NO_AGE;

        /**
         * Matches the exact, case-sensitive text only; null, an empty string or unknown text
         * returns null.
         */
        public static Status fromString(String value) {
            if (value == null) {
                return null;
            }
            switch (value) {
                case "NOT_REQUIRED":
                    return NOT_REQUIRED;
                case "PASS":
                    return PASS;
                case "UNVERIFIED":
                    return UNVERIFIED;
                case "UNVERIFIED_WITH_NO_AGE":
                    return UNVERIFIED_WITH_NO_AGE;
                default:
                    return null;
            }
        }
    }

    /**
     * uid
     */
    @Expose
    @SerializedName("uid")
    private String uid;
    /**
     * 国家码
     */
    @Expose
    @SerializedName("countryCode")
    private String countryCode;
    /**
     * 国家名
     */
    @Expose
    @SerializedName("countryName")
    private String countryName;
    /**
     * 状态
     */
    @Expose
    @SerializedName("status")
    private String status;
    /**
     * 年龄
     */
    @Expose
    @SerializedName("age")
    private int age;
    /**
     * 当前国家
     */
    @Expose
    @SerializedName("currentCountry")
    private AgeAgreement.CurrentCountry currentCountry;
    /**
     * 年龄范围
     */
    @Expose
    @SerializedName("ageScopeList")
    private List<AgeAgreement.AgeScope> ageScopeList;
    /**
     * 激活年龄认证标题
     */
    @Expose
    @SerializedName("activateAgeAuthenticityTitle")
    private String activateAgeAuthenticityTitle;
    /**
     * 激活年龄认证内容
     */
    @Expose
    @SerializedName("activateAgeAuthenticityContent")
    private String activateAgeAuthenticityContent;
    /**
     * 确认年龄标题
     */
    @Expose
    @SerializedName("confirmAgeTitle")
    private String confirmAgeTitle;
    /**
     * 确认年龄内容
     */
    @Expose
    @SerializedName("confirmAgeContent")
    private String confirmAgeContent;
    /**
     * 剩余重试次数
     */
    @Expose
    @SerializedName("remainingRetryCount")
    private Integer remainingRetryCount;

    /**
     * Mirrors writeToParcel field by field, including the typed list and the presence byte before
     * remainingRetryCount; the two must change together.
     */
    protected UserAgeAuthenticityStatus(Parcel in) {
        uid = in.readString();
        countryCode = in.readString();
        countryName = in.readString();
        status = in.readString();
        age = in.readInt();
        currentCountry = in.readParcelable(AgeAgreement.CurrentCountry.class.getClassLoader());
        // Uses AgeScope.CREATOR to rebuild each element, and a list written as null comes back as
        // null rather than empty.
        ageScopeList = in.createTypedArrayList(AgeAgreement.AgeScope.CREATOR);
        activateAgeAuthenticityTitle = in.readString();
        activateAgeAuthenticityContent = in.readString();
        confirmAgeTitle = in.readString();
        confirmAgeContent = in.readString();
        // A 0 marker byte means no retry count was present, so the null that
        // canRetryAgeAuthenticity treats as unlimited is kept.
        if (in.readByte() == 0) {
            remainingRetryCount = null;
        } else {
            remainingRetryCount = in.readInt();
        }
    }

    /**
     * A null count means no limit was sent, so a retry is allowed; otherwise it must be positive,
     * so 2 gives true while 0 or -1 give false.
     */
    public boolean canRetryAgeAuthenticity() {
        return remainingRetryCount == null || remainingRetryCount > 0;
    }

    /**
     * Fills the country only when none is set; an existing value is never replaced, and a null
     * fallback changes nothing.
     */
    public void fillCurrentCountryIfAbsent(AgeAgreement.CurrentCountry fallbackCurrentCountry) {
        if (currentCountry == null && fallbackCurrentCountry != null) {
            currentCountry = fallbackCurrentCountry;
        }
    }

    public String getActivateAgeAuthenticityContent() {
        return activateAgeAuthenticityContent;
    }

    public String getActivateAgeAuthenticityTitle() {
        return activateAgeAuthenticityTitle;
    }

    public int getAge() {
        return age;
    }

    public List<AgeAgreement.AgeScope> getAgeScopeList() {
        return ageScopeList;
    }

    public String getConfirmAgeContent() {
        return confirmAgeContent;
    }

    public String getConfirmAgeTitle() {
        return confirmAgeTitle;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public AgeAgreement.CurrentCountry getCurrentCountry() {
        return currentCountry;
    }

    /**
     * Parses on every call and leaves the raw string unchanged, so an unknown status always yields
     * null here.
     */
    public Status getParsedStatus() {
        return Status.fromString(status);
    }

    public Integer getRemainingRetryCount() {
        return remainingRetryCount;
    }

    public String getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    /**
     * True only when status is exactly "PASS".
     */
    public boolean isVerified() {
        return getParsedStatus() == Status.PASS;
    }

    public boolean shouldCollectAgeBeforeVerify() {
        return getParsedStatus() == Status.UNVERIFIED_WITH_NO_AGE;
    }

    public boolean shouldShowActivateAgeAuthenticityPrompt() {
        return getParsedStatus() == Status.UNVERIFIED;
    }

    /**
     * Excludes only NOT_REQUIRED, so a null, missing or unknown status still shows the entry.
     */
    public boolean shouldShowPersonalCenterEntry() {
        return getParsedStatus() != Status.NOT_REQUIRED;
    }

    /**
     * Needs retries left and a status that is neither NOT_REQUIRED nor PASS. For example,
     * "UNVERIFIED" with count 0 gives false, with a null count gives true, and an unknown status
     * with count 1 also gives true.
     */
    public boolean shouldShowVerifyButton() {
        return canRetryAgeAuthenticity()
                && getParsedStatus() != Status.NOT_REQUIRED
                && getParsedStatus() != Status.PASS;
    }

    @Override
    public String toString() {
        return "UserAgeAuthenticityStatus{" +
                "uid='" + uid + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", countryName='" + countryName + '\'' +
                ", status='" + status + '\'' +
                ", age=" + age +
                ", currentCountry=" + currentCountry +
                ", ageScopeList=" + ageScopeList +
                ", activateAgeAuthenticityTitle='" + activateAgeAuthenticityTitle + '\'' +
                ", activateAgeAuthenticityContent='" + activateAgeAuthenticityContent + '\'' +
                ", confirmAgeTitle='" + confirmAgeTitle + '\'' +
                ", confirmAgeContent='" + confirmAgeContent + '\'' +
                ", remainingRetryCount=" + remainingRetryCount +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them, ending with a marker
        // byte (0 for null, 1 then the value) for remainingRetryCount.
        dest.writeString(uid);
        dest.writeString(countryCode);
        dest.writeString(countryName);
        dest.writeString(status);
        dest.writeInt(age);
        // writeParcelable records a null currentCountry as null, which readParcelable returns as
        // null.
        dest.writeParcelable(currentCountry, flags);
        dest.writeTypedList(ageScopeList);
        dest.writeString(activateAgeAuthenticityTitle);
        dest.writeString(activateAgeAuthenticityContent);
        dest.writeString(confirmAgeTitle);
        dest.writeString(confirmAgeContent);
        if (remainingRetryCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(remainingRetryCount);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserAgeAuthenticityStatus> CREATOR = new Creator<UserAgeAuthenticityStatus>() {
        @Override
        public UserAgeAuthenticityStatus createFromParcel(Parcel in) {
            return new UserAgeAuthenticityStatus(in);
        }

        @Override
        public UserAgeAuthenticityStatus[] newArray(int size) {
            return new UserAgeAuthenticityStatus[size];
        }
    };

    /**
     * Null-safe form of the instance check that returns false for a null object, whereas an
     * instance whose status string is null returns true.
     */
    public static boolean shouldShowPersonalCenterEntry(UserAgeAuthenticityStatus status) {
        return status != null && status.shouldShowPersonalCenterEntry();
    }
}
