/*
 * Holds the player data the game reports, read through getters.
 */
package com.wellevia.global.core.bean;

/**
 * The game's player (role, server, level...) as the game gave it; empty until it does.
 */
public class GameInfo {
    /**
     * Every field starts as an empty string, so a getter on data the game never set returns ""
     * rather than null.
     */
    private String roleId = "";
    private String serverId = "";
    private String vip = "";
    private String level = "";
    private String offlineTime = "";
    private String extraJSONInfo = "";

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getVip() {
        return vip;
    }

    public String getLevel() {
        return level;
    }

    public String getOfflineTime() {
        return offlineTime;
    }

    public String getExtraJSONInfo() {
        return extraJSONInfo;
    }
}
