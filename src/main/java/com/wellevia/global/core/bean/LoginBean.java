/*
 * Holds the server's login answer: the account, its token and ticket, the linked third-party
 * accounts, the age agreement still to pass and the age data already given. Gson fills it by the
 * @SerializedName keys, and it is parcelable so a login can be handed between screens. After
 * parsing, only the age fields and the privacy map can change, through their setters. The parcel
 * format writes the fields in a fixed order and spells out the third-party list by hand, so the
 * constructor and writeToParcel must change together.
 */
package com.wellevia.global.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.wellevia.global.core.bean.user_privacy.UserPrivacyMap;

import java.util.ArrayList;
import java.util.List;

/**
 * A login as the server answers it.
 */
public class LoginBean implements Parcelable {
    @SerializedName("uid")
    private String uid;
    @SerializedName("token")
    private String token;
    @SerializedName("username")
    private String username;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("loginType")
    private int loginType;
    /**
     * A long, written and read with writeLong and readLong; an int there would shift every later
     * field in the parcel.
     */
    @SerializedName("createTime")
    private long createTime;
    @SerializedName("isNewCreate")
    private int isNewCreate;
    @SerializedName("ticket")
    private String ticket;
    /**
     * Null when the server sends no list; the parcel keeps null apart from an empty list.
     */
    @SerializedName("thirdUsers")
    private List<ThirdUser> thirdUsers;
    @SerializedName("userPrivacyMap")
    private UserPrivacyMap userPrivacyMap;
    @SerializedName("age")
    private int age;
    @SerializedName("isAdult")
    private int isAdult;
    @SerializedName("ageCountryCode")
    private String ageCountryCode;
    @SerializedName("confirmAgeTitle")
    private String confirmAgeTitle;
    @SerializedName("confirmAgeContent")
    private String confirmAgeContent;
    @SerializedName("confirmCountryTitle")
    private String confirmCountryTitle;
    @SerializedName("confirmCountryContent")
    private String confirmCountryContent;
    @SerializedName("inheritCode")
    private String inheritCode;
    @SerializedName("thirdType")
    private String thirdType;

    /**
     * An account bound to the user (phone, email, ...).
     */
    public static class ThirdUser {
        /**
         * These fields are written by LoginBean's parcel code directly, since the outer class can
         * reach a nested class's private fields.
         */
        @SerializedName("uid")
        private String uid;
        @SerializedName("username")
        private String username;
        @SerializedName("thirdId")
        private String thirdId;
        @SerializedName("avatar")
        private String avatar;
        /**
         * An int code here, while LoginBean's own thirdType is a string.
         */
        @SerializedName("thirdType")
        private int thirdType;
        @SerializedName("thirdEmail")
        private String thirdEmail;

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getThirdId() {
            return thirdId;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getThirdType() {
            return thirdType;
        }

        public String getThirdEmail() {
            return thirdEmail;
        }
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getLoginType() {
        return loginType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getIsNewCreate() {
        return isNewCreate;
    }

    public String getTicket() {
        return ticket;
    }

    public List<ThirdUser> getThirdUsers() {
        return thirdUsers;
    }

    /**
     * The age agreement the user still has to go through, or null.
     */
    public UserPrivacyMap getUserPrivacyMap() {
        return userPrivacyMap;
    }

    /**
     * The bean is changed in place, so every holder of this same object sees the new map.
     */
    public void setUserPrivacyMap(UserPrivacyMap userPrivacyMap) {
        this.userPrivacyMap = userPrivacyMap;
    }

    public int getAge() {
        return age;
    }

    /**
     * Like the other age setters, this changes the parsed login in place rather than making a new
     * bean.
     */
    public void setAge(int age) {
        this.age = age;
    }

    /**
     * 1 for an adult, else 0.
     */
    public int getIsAdult() {
        return isAdult;
    }

    public void setIsAdult(int isAdult) {
        this.isAdult = isAdult;
    }

    /**
     * The country whose rules the age was given under.
     */
    public String getAgeCountryCode() {
        return ageCountryCode;
    }

    public void setAgeCountryCode(String ageCountryCode) {
        this.ageCountryCode = ageCountryCode;
    }

    /**
     * The agreement's dialog asking to confirm the age; "*" in the content stands for the age.
     */
    public String getConfirmAgeTitle() {
        return confirmAgeTitle;
    }

    public String getConfirmAgeContent() {
        return confirmAgeContent;
    }

    /**
     * The agreement's dialog shown before the country is changed.
     */
    public String getConfirmCountryTitle() {
        return confirmCountryTitle;
    }

    public String getConfirmCountryContent() {
        return confirmCountryContent;
    }

    /**
     * The code that moves the account to another device, or null.
     */
    public String getInheritCode() {
        return inheritCode;
    }

    /**
     * The client name of the third-party sign-in the user logged in with, or null for the SDK's
     * own logins.
     */
    public String getThirdType() {
        return thirdType;
    }

    protected LoginBean(Parcel in) {
        uid = in.readString();
        token = in.readString();
        username = in.readString();
        avatar = in.readString();
        loginType = in.readInt();
        createTime = in.readLong();
        isNewCreate = in.readInt();
        ticket = in.readString();
        // A count of -1 marks a null list and 0 an empty one; a count of 2 is followed by two
        // users of five fields each.
        int count = in.readInt();
        // With a negative count the loop does not run, so the null list is never touched.
        thirdUsers = count < 0 ? null : new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // ThirdUser has only the default constructor, so its private fields are set directly,
            // in the order writeToParcel wrote them.
            ThirdUser user = new ThirdUser();
            user.uid = in.readString();
            user.username = in.readString();
            user.thirdId = in.readString();
            user.avatar = in.readString();
            user.thirdType = in.readInt();
            thirdUsers.add(user);
        }
        // Read with UserPrivacyMap's class loader so the nested parcelable's class can be found;
        // null comes back as null.
        userPrivacyMap = in.readParcelable(UserPrivacyMap.class.getClassLoader());
        age = in.readInt();
        isAdult = in.readInt();
        ageCountryCode = in.readString();
        confirmAgeTitle = in.readString();
        confirmAgeContent = in.readString();
        confirmCountryTitle = in.readString();
        confirmCountryContent = in.readString();
        inheritCode = in.readString();
        thirdType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(token);
        dest.writeString(username);
        dest.writeString(avatar);
        dest.writeInt(loginType);
        dest.writeLong(createTime);
        dest.writeInt(isNewCreate);
        dest.writeString(ticket);
        // Writing -1 for null keeps it apart from an empty list, which writes 0.
        dest.writeInt(thirdUsers == null ? -1 : thirdUsers.size());
        if (thirdUsers != null) {
            for (ThirdUser user : thirdUsers) {
                dest.writeString(user.uid);
                dest.writeString(user.username);
                dest.writeString(user.thirdId);
                dest.writeString(user.avatar);
                dest.writeInt(user.thirdType);
            }
        }
        dest.writeParcelable(userPrivacyMap, flags);
        dest.writeInt(age);
        dest.writeInt(isAdult);
        dest.writeString(ageCountryCode);
        dest.writeString(confirmAgeTitle);
        dest.writeString(confirmAgeContent);
        dest.writeString(confirmCountryTitle);
        dest.writeString(confirmCountryContent);
        dest.writeString(inheritCode);
        dest.writeString(thirdType);
    }

    @Override
    public int describeContents() {
        // 0, since no file descriptors are carried.
        return 0;
    }

    public static final Creator<LoginBean> CREATOR = new Creator<LoginBean>() {
        @Override
        public LoginBean createFromParcel(Parcel in) {
            return new LoginBean(in);
        }

        @Override
        public LoginBean[] newArray(int size) {
            return new LoginBean[size];
        }
    };
}
