/*
 * Runs scripted user-center, activity-page and survey sessions against the SDK server and prints
 * what the game and the user see. play installs a logout callback that prints, then chooses by the
 * open value. user-center uses ScreenDriver for binding, password, share codes, devices, QR login,
 * the legal and settings pages, and guest creation and deletion. activity opens activity pages and
 * sends a series of bridge messages to the page, and any other value opens a survey. Each flow
 * logs in first, and later steps rely on the state earlier steps leave, such as the second bound
 * number and the password set before the password login.
 */
package com.wellevia.global.core.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.wellevia.gateway.core.GWSdkPlatform;
import com.wellevia.gateway.core.bean.Product;
import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.base.utils.CodingUtils;
import com.wellevia.global.bridge.manager.InternalCache;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.activitysdk.ActivitySdkManager;
import com.wellevia.global.core.web.ActivityPage;
import com.wellevia.global.core.web.ActivitySDK;
import com.wellevia.stub.QrCamera;
import com.wellevia.stub.SdkServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The README's start for the user center (-Dopen=user-center) and the web activities
 * (-Dopen=activity, -Dopen=survey): plays the user and the page, and prints what they see.
 */
public class UserCenterPlay {

    public static void play(String open, Activity game, SdkServer server) throws Exception {
        // Set before any branch so that a logout in any flow is printed.
        InternalCache.getInstance().setLogoutCallback(reason -> System.out.println("game: onLogoutSuccess " + reason));
        if (open.equals("user-center")) {
            userCenter(game, server);
        } else if (open.equals("activity")) {
            activity(game, server);
        } else {
            // Any open value other than the two named runs the survey.
            survey(game);
        }
    }

    /**
     * The game's callback for the activity page it opens next.
     */
    private static void gameCallback() {
        // Each call installs a new printing callback, and activity calls it again before each
        // openActivity.
        SdkManager.getInstance().setActivityDetailCallback(new IGlobalSdkAPICallback.IGetActivityDetailCallback() {
            public void onFail(int code, String message) {
                System.out.println("game: activity onFail " + code + " " + message);
            }

            public void onJsAction(String content) {
                System.out.println("game: activity onJsAction " + content);
            }

            public void onWebClose() {
                System.out.println("game: activity onWebClose");
            }
        });
    }

    private static void userCenter(Activity game, SdkServer server) {
        ScreenDriver.phoneLogin(server, "5550100");
        ScreenDriver center = ScreenDriver.userCenter(game);
        System.out.println("user center: " + center.texts());

        center.tapText(center.string("global_lib_center_bind_account"));
        // Two texts: find the bind-phone row, then tap the bind action within that row.
        center.tapText(center.string("global_lib_bind_phone"), center.string("global_uc_bind"));
        // The center is paused as Android does when the bind screen covers it, and resumed once
        // the user has two third-party accounts.
        center.controller.pause();
        // The bind screen is the center's next started activity; a second number is bound, giving
        // the user two third-party accounts.
        new ScreenDriver().show(shadowOf(center.activity).getNextStartedActivity()).enterCode(server, "5550101");
        ScreenDriver.waitFor(() -> SdkManager.getInstance().getUserInfo().getThirdUsers().size() == 2);
        center.controller.resume();
        System.out.println("bind: " + center.texts());
        back(center);

        center.tapText(center.string("global_lib_set_pwd_item"));
        // The same password is typed into both fields; the finish screen's confirm button showing
        // marks success.
        center.type("global_setting_password", "abc12345").type("global_setting_confirm_password", "abc12345").tap("global_confirm");
        ScreenDriver.waitFor(() -> center.view("global_reset_finish_confirm").isShown());
        System.out.println("password: " + center.text("global_reset_finish_account"));
        center.tap("global_reset_finish_confirm");
        Bundle login = new Bundle();
        login.putBoolean("fragment_phone_is_login", true);
        ScreenDriver phone = new ScreenDriver().open(ActivityLogin.class, FragmentPhoneLoginMain.class, login);
        phone.type("global_edit_phone_lppm", "5550100").tap("global_btn_next");
        // The wait expects the phone login to offer the password field for this number now that a
        // password has been set.
        ScreenDriver.waitFor(() -> phone.view("global_edit_phone_password") != null);
        phone.type("global_edit_phone_password", "abc12345").tap("global_btn_password_login");
        ScreenDriver.waitFor(() -> phone.activity.isFinishing());

        center.tapText(center.string("global_lib_center_share_create"));
        center.tapText(center.string("global_lib_create_ensure"));
        // Creation is done when the confirm text leaves the screen; the new code is then read from
        // global_uc_text.
        ScreenDriver.waitFor(() -> !center.texts().contains(center.string("global_lib_create_ensure")));
        System.out.println("share code: " + center.text("global_uc_text"));
        back(center);
        center.tapText(center.string("global_lib_center_share_manager"));
        // The share-code and device lists are read once a remove action shows, meaning at least
        // one row has loaded.
        ScreenDriver.waitFor(() -> center.texts().contains(center.string("global_uc_remove")));
        System.out.println("share codes: " + center.texts());
        back(center);
        center.tapText(center.string("global_lib_center_device_manager"));
        ScreenDriver.waitFor(() -> center.texts().contains(center.string("global_uc_remove")));
        System.out.println("devices: " + center.texts());
        back(center);

        // The server creates a pending QR login; the camera first reads an unknown code so the
        // screen offers a retry, then reads the real one.
        String qr = server.newQrLogin();
        QrCamera.willRead("qr-unknown");
        center.tapText(center.string("global_lib_center_qr_login_item"));
        ScreenDriver.waitFor(() -> center.texts().contains(center.string("global_uc_qr_scan_again")));
        System.out.println("QR retry: " + center.text("global_uc_text"));
        QrCamera.willRead(qr);
        center.tapText(center.string("global_uc_qr_scan_again"));
        ScreenDriver.waitFor(() -> center.texts().contains(center.string("global_uc_qr_login")));
        center.tapText(center.string("global_uc_qr_login"));
        // The legal item showing means the flow is back on the main center page, whose first text
        // is printed.
        ScreenDriver.waitFor(() -> center.texts().contains(center.string("global_lib_center_legal_item")));
        System.out.println("QR login: the other device is logged in as " + server.qrLoginOf(qr)
                + ", back on " + center.texts().get(0));

        center.tapText(center.string("global_lib_center_legal_item"));
        // Robolectric's WebView loads nothing, so the legal page is reported by the URL it was
        // asked to load.
        System.out.println("legal page: " + shadowOf((WebView) center.view("global_base_web_view_web")).getLastLoadedUrl());
        back(center);
        for (String item : new String[]{"global_lib_center_replenishment_item", "global_lib_center_other_settings"}) {
            center.tapText(center.string(item));
            System.out.println(center.string(item) + ": " + center.texts());
            back(center);
        }
        System.out.println("user center: " + center.texts());

        center.tapText(center.string("global_lib_center_new_guest"));
        // OK is typed into the confirmation box to create the guest, as DELETE is later to delete
        // it.
        center.type("global_create_input", "OK").tap("global_create_ensure");
        ScreenDriver.waitFor(() -> center.activity.isFinishing());
        // The new guest's login may open the registration agreement, which is accepted before the
        // uid is read.
        center.agreeAfterLogin();
        System.out.println("new guest: user " + ScreenDriver.loggedInUid() + " of type " + SdkManager.getInstance().getUserInfo().getType());
        // A new user center is opened because the earlier one finished when the guest was created.
        ScreenDriver guest = ScreenDriver.userCenter(game);
        System.out.println("user center: " + guest.texts());
        guest.tapText(guest.string("global_lib_center_guest_delete_item"));
        guest.type("global_create_input", "DELETE").tap("global_create_ensure");
        ScreenDriver.waitFor(() -> guest.activity.isFinishing());

        // Logs back in with the first number so the last step switches account from a phone user.
        ScreenDriver.phoneLogin(server, "5550100");
        ScreenDriver last = ScreenDriver.userCenter(game);
        last.tapText(last.string("global_lib_center_change_account"));
    }

    private static void back(ScreenDriver screen) {
        // Pressing back closes the sub page, and idling lets the center redraw before the next
        // tap.
        screen.activity.onBackPressed();
        ScreenDriver.idle();
    }

    private static void activity(Activity game, SdkServer server) throws Exception {
        ScreenDriver.phoneLogin(server, "5550100");
        // One product is registered with the gateway so the page's product and purchase messages
        // have an item to refer to.
        Product gem = new Product();
        gem.setProductId("gem_60");
        gem.setTitle("60 gems");
        gem.setPrice("990000");
        gem.setCurrency("USD");
        gem.setSymbolPrice("$0.99");
        GWSdkPlatform.getInstance().setProducts(gem);
        String base = UpdateConfigManager.getInstance().getServerUrl();
        gameCallback();
        // The welcome page URL is encoded with CodingUtils before opening; the page is closed
        // again once the activity list has arrived.
        ActivitySdkManager.openActivity(game, null, CodingUtils.encode(base + "page/welcome"), true);
        String[] data = {null};
        ActivitySDK.getInstance().getActivityData(game, base + "activity/list", UpdateConfigManager.getInstance().getAppId(),
                new HashMap<>(), true, true, new ActivitySDK.OnActivityDataListener() {
                    public void onSuccess(String answer) {
                        data[0] = answer;
                    }

                    public void onFail(int code, String message) {
                        // On failure an empty activity list is stored so that the wait below still
                        // ends.
                        data[0] = "{\"activities\":[]}";
                        System.out.println("activity data failed: " + code + " " + message);
                    }
                });
        ScreenDriver.waitFor(() -> data[0] != null);
        JSONArray activities = new JSONObject(data[0]).getJSONArray("activities");
        System.out.println("activities: " + activities);
        ActivitySdkManager.closeActivitySdk();
        ScreenDriver.idle();

        gameCallback();
        // Opens the first listed activity's URL as given, unencoded, with false in place of the
        // true passed for the welcome page.
        ActivitySdkManager.openActivity(game, null, activities.getJSONObject(0).getString("url"), false);
        ActivityPage page = ActivityPage.shown(game);
        System.out.println("activity page: " + page.url());
        String image = base + "page/picture";
        // Each message names a bridge function in funcname, with its arguments in data; the custom
        // message also carries a type.
        String[] actions = {
                "{\"funcname\":\"getUserMes\"}",
                "{\"funcname\":\"gameAddCash\",\"data\":{\"productId\":\"gem_60\",\"orderId\":\"o1\",\"roleId\":\"r1\",\"serviceId\":\"s1\"}}",
                "{\"funcname\":\"getProductList\",\"data\":{\"products\":[\"gem_60\"]}}",
                "{\"funcname\":\"openAccountCenter\"}",
                "{\"funcname\":\"bindAccount\"}",
                "{\"funcname\":\"shareMessage\",\"data\":{\"platformType\":2,\"messageType\":1,\"imageURL\":\"" + image + "\"}}",
                "{\"funcname\":\"openAIHelpElva\",\"data\":{\"roleId\":\"r1\",\"roleName\":\"Joker\",\"serverId\":\"s1\"}}",
                "{\"funcname\":\"openAIHelpFAQS\",\"data\":{\"roleId\":\"r1\",\"roleName\":\"Joker\",\"serverId\":\"s1\"}}",
                "{\"funcname\":\"trackEventAD\",\"data\":{\"eventName\":\"purchase\",\"info\":{\"value\":\"60\"}}}",
                "{\"funcname\":\"sdkTrackEvent\",\"data\":{\"eventName\":\"level_up\",\"info\":{\"level\":\"12\"}}}",
                "{\"funcname\":\"openWebURL\",\"data\":{\"url\":\"" + base + "page/news\",\"isNeedNavigationBar\":1}}",
                "{\"funcname\":\"wechatPay\",\"data\":{\"appId\":\"wx1\",\"prepayId\":\"p1\"}}",
                "{\"funcname\":\"getThirdLoginConfig\",\"data\":{\"loginTypes\":[7,8]}}",
                "{\"funcname\":\"custom\",\"type\":\"openMap\",\"data\":{\"x\":1}}",
                "{\"funcname\":\"switchAccount\"}",
        };
        for (String action : actions) {
            System.out.println("page sends " + action);
            String reply = page.send(action);
            System.out.println("  reply: " + (reply == null ? "none" : reply));
            // bindAccount opens the phone bind screen, which is completed with the second number
            // before the page's next message is printed.
            if (action.contains("bindAccount")) {
                ScreenDriver.phoneBind(server, "5550101");
                System.out.println("  reply after the bind: " + page.lastMessage().get("data"));
            }
        }
    }

    private static void survey(Activity game) {
        String url = UpdateConfigManager.getInstance().getServerUrl() + "activity/survey";
        ActivitySdkManager.showSurvey(game, url, new IGlobalSdkAPICallback.ISurveyCallback() {
            public void onWebClose() {
                System.out.println("game: survey onWebClose");
            }

            public void onFinish(String finished, String status) {
                System.out.println("game: survey onFinish " + finished + " " + status);
            }
        });
        ActivityPage page = ActivityPage.shown(game);
        System.out.println("survey page: " + page.url());
        // Robolectric's WebView never reports page loads, so onPageFinished is called directly
        // before the page calls the SDK.
        shadowOf(page.web).getWebViewClient().onPageFinished(page.web, url);
        // Reports a submitted survey, then asks the SDK to close the page.
        page.call("activitysdk://surveyFinish?status=submitted");
        page.call("activitysdk://close");
    }
}
