/*
 * Carries out the game's on-screen SDK requests through one shared instance. Each public call
 * either starts an SDK screen or a system sheet, or records an event, and answers through the
 * matching callback of IGlobalSdkAPICallback. The user center reads the logged-in user from
 * SdkManager and asks the account server for its flags before it opens. Switching account clears
 * the login state, closes the user center by a local broadcast and tells the logout listener. Both
 * customer-service calls share one helper that adds the SDK's uid to the player's role data.
 */
package com.wellevia.global.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.bean.UserCenterInfo;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.record.LoginRecordManager;
import com.wellevia.global.core.net.AccountApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.ui.ActivityPhone;
import com.wellevia.global.core.ui.FragmentUserCenter;
import com.wellevia.global.core.ui.WebViewProxyActivity;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.share.factory.ShareObj;
import com.wellevia.stub.AIHelpDesk;

import java.util.HashMap;

/**
 * The SDK's UI calls of the game (and of the web pages' actions): the user center, switching
 * account, sharing, events, customer service and web pages.
 */
public class GlobalSDKUIPlatform {
    private static final String TAG = "--GlobalSDKUIPlatform--";
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns the
     * same object.
     */
    private static final GlobalSDKUIPlatform sInstance = new GlobalSDKUIPlatform();

    public static GlobalSDKUIPlatform getInstance() {
        return sInstance;
    }

    /**
     * Opens the user center: for the logged-in user with what the server says of it (share codes,
     * deletable account), or the logged-out view.
     */
    public void openUserCenterBySdkView(Context context, IGlobalSdkAPICallback.IOpenUserCenterCallback callback) {
        // A null user means nobody is logged in: the user center then opens with null arguments,
        // no server request is made, and success is reported at once.
        UserInfo user = SdkManager.getInstance().getUserInfo();
        if (user == null) {
            context.startActivity(ActivityPhone.getIntent(context, FragmentUserCenter.class, null));
            callback.onOpenSuccess();
            return;
        }
        // With a user, the screen opens only after the server answers; on an error it is not
        // opened at all and the game hears onOpenFail.
        AccountApi.getUserCenterInfo(context, user.getUid(), user.getToken(), new BaseObserver<UserCenterInfo>(context) {
            @Override
            protected void onSuccess(UserCenterInfo info) {
                Bundle args = new Bundle();
                // Only the value 1 counts as present: 1 gives true, while 0 or any other number
                // gives false.
                args.putBoolean(FragmentUserCenter.IS_EXIST_SHARE_CODE, info.getShareCodeExist() == 1);
                args.putBoolean(FragmentUserCenter.IS_EXIST_GUEST_CODE, info.getGuestExist() == 1);
                context.startActivity(ActivityPhone.getIntent(context, FragmentUserCenter.class, args));
                callback.onOpenSuccess();
            }

            @Override
            protected void onError(int code, String message) {
                LogUtils.e(TAG + "openUserCenter " + code + " " + message);
                callback.onOpenFail();
            }

            @Override
            protected String setTag() {
                return TAG;
            }
        });
    }

    /**
     * Logs the user out for an account switch, closes the user center and tells the game.
     */
    public void uiSwitchAccount(Context context) {
        SdkManager.getInstance().setSwitchAccount(true);
        SdkManager.getInstance().clearLoginState();
        // The action is prefixed with the app's package name, so a receiver must register the same
        // built string; being local, the broadcast stays within this app.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(context.getPackageName() + ".CLOSE_USER_CENTER"));
        // The game may not have set a listener; the switch then only clears the state and closes
        // the screen.
        if (SdkManager.getInstance().getLogoutListener() != null) {
            SdkManager.getInstance().getLogoutListener().onLogoutSuccess("ui_switch");
        }
    }

    /**
     * Hands the link or image to Android's share sheet, titled with the platform asked for.
     */
    public void shareOtherPlatforms(Context context, ShareObj shareObj, IGlobalSdkAPICallback.IShareCallback callback) {
        Intent send = new Intent(Intent.ACTION_SEND);
        // Share type 2 sends the image URI; every other type is sent as a plain-text link.
        if (shareObj.getShareType() == 2) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, shareObj.getImgUri());
            // Lets the app picked in the sheet read the image's content URI.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, shareObj.getWebLink());
        }
        // The sheet's title is the name ConvertUtil gives the requested platform; the user can
        // still pick any app the sheet offers.
        Intent chooser = Intent.createChooser(send, ConvertUtil.sharePlatformName(shareObj.getSharePlatform()));
        // Starting an activity from a non-Activity context, such as the application context, needs
        // a new task, or Android throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
            // Success here means the sheet was shown, not that the user finished sharing.
            callback.onShareSuccess();
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG + "no share sheet", e);
            callback.onShareFail();
        }
    }

    public void sdkTrackEvent(Context context, String eventName, HashMap<String, String> values) {
        // The map is stored as its toString text, for example {level=3}; a null map is recorded as
        // "null".
        LoginRecordManager.getInstance().recordEvent(eventName, String.valueOf(values));
    }

    /**
     * An event for the ad attribution, logged like the SDK's own events.
     */
    public void trackEventAD(Context context, String eventName, HashMap<String, String> values) {
        // The name is prefixed, so "purchase" is recorded as "ad purchase" next to the SDK's own
        // events.
        LoginRecordManager.getInstance().recordEvent("ad " + eventName, String.valueOf(values));
    }

    /**
     * The customer service's chat for that player.
     */
    public void openAIHelpElva(Activity activity, String roleId, String roleName, String serverId,
                               IGlobalSdkAPICallback.IOpenAIHelpCallback callback) {
        openAIHelp(activity, "elva", roleId, roleName, serverId, callback);
    }

    /**
     * The customer service's questions and answers for that player.
     */
    public void openAIHelpFAQS(Activity activity, String roleId, String roleName, String serverId,
                               IGlobalSdkAPICallback.IOpenAIHelpCallback callback) {
        openAIHelp(activity, "faqs", roleId, roleName, serverId, callback);
    }

    /**
     * Both customer-service entrances come here: entrance selects the chat or the FAQ view, and
     * the callback follows the boolean that AIHelpDesk.open returns.
     */
    private void openAIHelp(Activity activity, String entrance, String roleId, String roleName, String serverId,
                            IGlobalSdkAPICallback.IOpenAIHelpCallback callback) {
        HashMap<String, String> player = new HashMap<>();
        // The uid is read at call time, so it belongs to the account logged in when the view
        // opens.
        player.put("uid", SdkManager.getInstance().getUid());
        player.put("roleId", roleId);
        player.put("roleName", roleName);
        player.put("serverId", serverId);
        if (AIHelpDesk.open(activity, entrance, player)) {
            callback.onOpenSuccess();
        } else {
            callback.onOpenFail();
        }
    }

    /**
     * A page in the SDK's browser, with or without its navigation bar.
     */
    public void openUrlByGame(Activity activity, String url, boolean showNavBar) {
        // No callback is passed, so the game is told nothing when the page closes.
        WebViewProxyActivity.openUrl(activity, url, showNavBar, null);
    }
}
