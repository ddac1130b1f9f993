/*
 * Room maps each private field to a column of the account table through its getter and setter
 * pair. id is the only key: uid has no unique constraint, so duplicate accounts are kept apart
 * only by the code that inserts them.
 */
package com.wellevia.global.core.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored account; the token is kept encrypted (TokenCipher).
 */
@Entity(tableName = "account")
public class AccountInfo {
    /**
     * With autoGenerate, an id of 0 on insert lets SQLite assign the next number.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String uid;
    /**
     * Holds the encrypted form, so a value read from here must be decrypted before it can serve as
     * a login token.
     */
    private String token;
    private String name;
    private String avatar;
    private int type;
    /**
     * lastLoginTime drives the DAO's ordering: newest first in the lists, and the oldest row for
     * getLastAccount.
     */
    private long lastLoginTime;
    private long createTime;
    /**
     * This is the column the 1-to-2 migration adds, so rows stored under version 1 hold null here.
     */
    private String appId;
    private int loginCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }
}
