/*
 * Answers the page with the current account and game state. It builds a JsUserInfo from the SDK's
 * stored user and game info, the configured app id and a time value from preferences, then sends
 * it as a JSON result with code 0 and message success.
 */
package com.wellevia.global.core.moudle.activitysdk.processor;

import android.content.Context;

import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.base.utils.JsonUtils;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.base.utils.PreferenceUtils;
import com.wellevia.global.core.bean.GameInfo;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.bean.js_bean.JsResultBean;
import com.wellevia.global.core.bean.js_bean.JsUserInfo;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.web.callback.ResultCallBack;

import java.lang.reflect.Type;

public class GetUserActionProcessor extends BaseActionProcessor<Object> {
    @Override
    protected void handleAction(Context context, Object o, ResultCallBack receivedCallback) {
        GameInfo gameInfo = SdkManager.getInstance().getGameInfo();
        UserInfo userInfo = SdkManager.getInstance().getUserInfo();
        JsUserInfo jsUserInfo = new JsUserInfo();
        // With no logged-in user, uid, token, login type and third-party users stay unset, while
        // the game fields below are still filled in.
        if (userInfo != null){
            jsUserInfo.setUid(userInfo.getUid());
            jsUserInfo.setToken(userInfo.getToken());
            jsUserInfo.setLoginType(userInfo.getType());
            jsUserInfo.setThirdUsersImmutable(userInfo.getThirdUsers());
        }
        jsUserInfo.setRoleId(gameInfo.getRoleId());
        jsUserInfo.setServerId(gameInfo.getServerId());
        jsUserInfo.setVip(gameInfo.getVip());
        jsUserInfo.setLevel(gameInfo.getLevel());
        jsUserInfo.setOfflineTime(gameInfo.getOfflineTime());
        jsUserInfo.setExtraJSONInfo(gameInfo.getExtraJSONInfo());
        jsUserInfo.setAppId(UpdateConfigManager.getInstance().getAppId());
        // The stored long is sent as text, so 3600 becomes "3600".
        jsUserInfo.setTimediff(String.valueOf(PreferenceUtils.getLong(context, "preference_param_time_d_value")));
        // The full result, token included, is logged before it is handed to the page.
        String result = JsonUtils.toJson(new JsResultBean(0, "success", jsUserInfo));
        LogUtils.log(getTag() + "getUserInfo = " + result);
        receivedCallback.onResult(result);
    }
    @Override
    protected String getTag() {
        return "GetUserActionProcessor--";
    }
    @Override
    protected Type getDataType() {
        return null;
    }
}
