package com.wellevia.global.core.web.models;

/**
 * The game's player, sent with the activity data requests.
 */
public class GameUserInfo {
    private final String roleId;
    private final String serverId;

    public GameUserInfo(String roleId, String serverId) {
        this.roleId = roleId;
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }
}
