/*
 * Built field by field through setters for the page's getUserMes reply. Every value is a string,
 * numeric ones such as vip, level and offlineTime included. Nothing reads the fields back, so they
 * leave only as the reply's keys.
 */
package com.wellevia.global.core.bean.js_bean;

import com.wellevia.global.core.bean.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The reply to getUserMes: the logged-in user and the game's player.
 */
public class JsUserInfo {
    private String uid;
    private String token;
    private String loginType;
    /**
     * Holds UserInfo.ThirdUser objects: the list is copied, but the users inside it are shared
     * with the source.
     */
    private List<UserInfo.ThirdUser> thirdUsers;
    private String roleId;
    private String serverId;
    private String vip;
    private String level;
    private String offlineTime;
    private String extraJSONInfo;
    private String appId;
    private String timediff;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * A fixed copy of the user's bound accounts.
     */
    public void setThirdUsersImmutable(List<UserInfo.ThirdUser> thirdUsers) {
        // Copying first and then wrapping means later edits to the caller's list, such as
        // UserInfo's live one, do not show in the reply, and the reply's list cannot be changed.
        // Null stays null rather than becoming an empty list.
        this.thirdUsers = thirdUsers == null ? null : Collections.unmodifiableList(new ArrayList<>(thirdUsers));
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setOfflineTime(String offlineTime) {
        this.offlineTime = offlineTime;
    }

    public void setExtraJSONInfo(String extraJSONInfo) {
        this.extraJSONInfo = extraJSONInfo;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTimediff(String timediff) {
        this.timediff = timediff;
    }
}
