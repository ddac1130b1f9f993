package com.wellevia.global.core.bean;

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
    private final List<ThirdUser> thirdUsers = new ArrayList<>();

    /**
     * An account bound to the user; thirdType is the login type as a decimal string.
     */
    public static class ThirdUser {
        private final String uid;
        private final String username;
        private final String thirdType;

        ThirdUser(LoginBean.ThirdUser user) {
            uid = user.getUid();
            username = user.getUsername();
            thirdType = String.valueOf(user.getThirdType());
        }

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getThirdType() {
            return thirdType;
        }
    }

    public UserInfo(LoginBean login) {
        uid = login.getUid();
        token = login.getToken();
        name = login.getUsername();
        avatar = login.getAvatar();
        type = String.valueOf(login.getLoginType());
        if (login.getThirdUsers() != null) {
            for (LoginBean.ThirdUser user : login.getThirdUsers()) {
                thirdUsers.add(new ThirdUser(user));
            }
        }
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

    public List<ThirdUser> getThirdUsers() {
        return thirdUsers;
    }
}
