/*
 * Gson builds the list from the answer's tokens array, with one nested Token per account holding
 * its uid, token, name, avatar and login history. The getters return the parsed values unchanged,
 * and the list is null when the answer has no tokens field.
 */
package com.wellevia.global.core.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The accounts the server knows for this device.
 */
public class TokenList {
    @SerializedName("tokens")
    private List<Token> tokens;

    public List<Token> getTokens() {
        return tokens;
    }

    /**
     * Static, so Gson can create a Token without an enclosing TokenList instance.
     */
    public static class Token {
        /**
         * uid is an int here, while UserInfo keeps its uid as a String.
         */
        @SerializedName("uid")
        private int uid;
        @SerializedName("token")
        private String token;
        @SerializedName("username")
        private String username;
        @SerializedName("avatar")
        private String avatar;
        /**
         * A long, so the value can exceed the int range.
         */
        @SerializedName("lastLoginTime")
        private long lastLoginTime;
        @SerializedName("loginCount")
        private int loginCount;
        @SerializedName("loginType")
        private int loginType;

        public int getUid() {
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

        public long getLastLoginTime() {
            return lastLoginTime;
        }

        public int getLoginCount() {
            return loginCount;
        }

        public int getLoginType() {
            return loginType;
        }
    }
}
