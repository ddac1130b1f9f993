/*
 * Takes a snapshot of a LoginBean in the constructor, and every field is final and copied once.
 * The numeric login type becomes a string, the 0/1 flags become booleans, and ConvertUtil turns
 * the bound accounts into ThirdUser objects. Later changes to the LoginBean do not reach this
 * object. The bound-account list, however, is the same instance the getter hands out.
 */
package com.wellevia.global.core.bean;

import com.wellevia.global.core.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user as the SDK's screens read it.
 */
public class UserInfo {
    private final String uid;
    private final String token;
    private final String name;
    private final String avatar;
    private final String type;
    /**
     * Created empty at declaration, so the list is never null, even when the login has no bound
     * accounts.
     */
    private final List<ThirdUser> thirdUsers = new ArrayList<>();
    private final String inheritCode;
    private final int age;
    private final boolean newCreate;
    private final boolean adult;
    private final String ageCountryCode;
    private final String thirdType;

    /**
     * An account bound to the user; thirdType is the login type as a decimal string.
     */
    public static class ThirdUser {
        private String uid;
        private String username;
        private String thirdId;
        private String avatar;
        private String thirdType;
        /**
         * No getter reads this back, so code that reads a ThirdUser through its getters never sees
         * the email.
         */
        private String thirdEmail;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getThirdId() {
            return thirdId;
        }

        public void setThirdId(String thirdId) {
            this.thirdId = thirdId;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getThirdType() {
            return thirdType;
        }

        public void setThirdType(String thirdType) {
            this.thirdType = thirdType;
        }

        public void setThirdEmail(String thirdEmail) {
            this.thirdEmail = thirdEmail;
        }
    }

    public UserInfo(LoginBean login) {
        uid = login.getUid();
        token = login.getToken();
        name = login.getUsername();
        avatar = login.getAvatar();
        // String.valueOf gives the decimal form, so login type 3 becomes "3".
        type = String.valueOf(login.getLoginType());
        // The converter's result may be null, which is treated as no bound accounts and leaves the
        // list empty.
        List<ThirdUser> users = ConvertUtil.convertThirdUsers(login.getThirdUsers());
        if (users != null) {
            thirdUsers.addAll(users);
        }
        inheritCode = login.getInheritCode();
        age = login.getAge();
        // Only 1 counts as newly created, and any other value gives false; adult below follows the
        // same rule.
        newCreate = login.getIsNewCreate() == 1;
        adult = login.getIsAdult() == 1;
        ageCountryCode = login.getAgeCountryCode();
        thirdType = login.getThirdType();
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the live list, not a copy, so a caller's edits change this user's bound accounts.
     */
    public List<ThirdUser> getThirdUsers() {
        return thirdUsers;
    }

    public String getInheritCode() {
        return inheritCode;
    }

    public int getAge() {
        return age;
    }

    public boolean isNewCreate() {
        return newCreate;
    }

    public boolean isAdult() {
        return adult;
    }

    public String getAgeCountryCode() {
        return ageCountryCode;
    }

    /**
     * The client name of the third-party sign-in used, or null for the SDK's own logins.
     */
    public String getThirdType() {
        return thirdType;
    }
}
