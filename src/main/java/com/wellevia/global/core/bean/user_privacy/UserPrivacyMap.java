/*
 * Groups four privacy agreements (user migration, platform migration, age agreement and player
 * data ownership migration), each read by Gson from its own JSON key and each possibly null. The
 * TYPE_ constants give the string codes "3" to "6" for those agreement kinds. The whole map
 * crosses components as a Parcelable, with every nested agreement parceled through its own
 * implementation.
 */
package com.wellevia.global.core.bean.user_privacy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 用户隐私协议Map
 */
public class UserPrivacyMap implements Parcelable {
    /**
     * 用户迁移
     */
    public static final String TYPE_USER_MIGRATION = "3";
    /**
     * 平台迁移
     */
    public static final String TYPE_PLATFORM_MIGRATION = "4";
    /**
     * 年龄协议
     */
    public static final String TYPE_AGE_AGREEMENT = "5";
    /**
     * 拥有者迁移
     */
    public static final String TYPE_OWNER_MIGRATION = "6";

    /**
     * 用户迁移
     */
    @Expose
    @SerializedName("userMigration")
    private UserMigration userMigration;
    /**
     * 平台迁移
     */
    @Expose
    @SerializedName("platformMigration")
    private PlatformMigration platformMigration;
    /**
     * 年龄协议
     */
    @Expose
    @SerializedName("ageAgreement")
    private AgeAgreement ageAgreement;
    /**
     * 玩家数据所有权迁移协议
     */
    @Expose
    @SerializedName("ownerMigration")
    private OwnerMigration ownerMigration;

    /**
     * Reads the nested agreements in the order writeToParcel writes them. Each class loader lets
     * readParcelable find that type's CREATOR, and an entry written as null returns null.
     */
    protected UserPrivacyMap(Parcel in) {
        userMigration = in.readParcelable(UserMigration.class.getClassLoader());
        platformMigration = in.readParcelable(PlatformMigration.class.getClassLoader());
        ageAgreement = in.readParcelable(AgeAgreement.class.getClassLoader());
        ownerMigration = in.readParcelable(OwnerMigration.class.getClassLoader());
    }

    /**
     * Android uses this CREATOR to rebuild maps and arrays; createFromParcel delegates to the
     * protected constructor.
     */
    public static final Creator<UserPrivacyMap> CREATOR = new Creator<UserPrivacyMap>() {
        @Override
        public UserPrivacyMap createFromParcel(Parcel in) {
            return new UserPrivacyMap(in);
        }

        @Override
        public UserPrivacyMap[] newArray(int size) {
            return new UserPrivacyMap[size];
        }
    };

    public AgeAgreement getAgeAgreement() {
        return ageAgreement;
    }

    public OwnerMigration getOwnerMigration() {
        return ownerMigration;
    }

    public PlatformMigration getPlatformMigration() {
        return platformMigration;
    }

    public UserMigration getUserMigration() {
        return userMigration;
    }

    @Override
    public String toString() {
        return "UserPrivacyMap{" +
                "userMigration=" + userMigration +
                ", platformMigration=" + platformMigration +
                ", ageAgreement=" + ageAgreement +
                ", ownerMigration=" + ownerMigration +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are among the parceled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores each object's class name before its data, or a null marker, so
        // every nested type must be Parcelable and keep this order in step with the constructor.
        dest.writeParcelable(userMigration, flags);
        dest.writeParcelable(platformMigration, flags);
        dest.writeParcelable(ageAgreement, flags);
        dest.writeParcelable(ownerMigration, flags);
    }
}
