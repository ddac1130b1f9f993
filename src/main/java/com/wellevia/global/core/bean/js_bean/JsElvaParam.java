/*
 * Read-only holder filled by parsing the page's data; any of the three values stays null when the
 * page leaves it out.
 */
package com.wellevia.global.core.bean.js_bean;

/**
 * The data of openAIHelpElva and openAIHelpFAQS: the player.
 */
public class JsElvaParam {
    private String roleId;
    private String roleName;
    private String serverId;

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }
}
