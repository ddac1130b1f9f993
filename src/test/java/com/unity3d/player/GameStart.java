/*
 * Starts the launcher activity under Robolectric and prints its real display size. With -Dopen
 * set, it also starts a local SdkServer, registers a login callback that prints, and sends the
 * name to one scripted flow. The browser, agreement, deeplink, user-center, activity and survey
 * flows return early and skip the shared tail. All other names log in by phone first, may then
 * bind a second phone, verify age or buy, and finally list the user's linked accounts. A finally
 * block stops the server whatever the flow does.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.bridge.manager.InternalCache;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.ui.ScreenDriver;
import com.wellevia.global.core.ui.UserCenterPlay;
import com.wellevia.global.core.ui.WebViewProxyActivity;
import com.wellevia.global.core.ui.view.DatePickerView;
import com.wellevia.stub.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;

/**
 * The README's start: Robolectric plays the Android host of a landscape phone and starts the
 * launcher activity; the engine stand-in prints what the game would receive. With -Dopen=NAME it
 * then opens what the game asks the SDK for, against the stand-in server, and plays the user:
 * phone-login logs a user in by phone; phone-bind also binds a second phone to that user;
 * age-verify logs a user in and verifies the age given by -Dage (25 if none); browser opens the
 * in-app browser on a page of the server; products, pay, pay-age and web-pay log a user in and
 * list the store's products, buy one, buy one after the age screen (-Dage), or buy on the web
 * (GamePay); agreement logs a new user in through the whole registration agreement; deeplink
 * opens the game with event links before and after a login; user-center logs a user in and uses
 * each item of the user center; activity and survey open web activity pages and play them
 * (UserCenterPlay).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-xxhdpi")
public class GameStart {

    @Test
    public void start() throws Exception {
        // setupActivity runs create, start and resume, and idling the main looper then runs any
        // queued work, so the launch output is printed before any flow begins.
        P5XUnityPlayerActivity activity = Robolectric.setupActivity(P5XUnityPlayerActivity.class);
        ShadowLooper.idleMainLooper();
        // The class's qualifiers give 800 by 360 dp at xxhdpi (density 3), which is 2400 by 1080
        // pixels.
        int[] size = activity.GetRealDisplaySize();
        System.out.println("GetRealDisplaySize: " + size[0] + "x" + size[1]);

        // Without -Dopen the run ends after the launch output, and no server is started.
        String open = System.getProperty("open", "");
        if (open.isEmpty()) {
            return;
        }
        // Started only when a flow is chosen and before any SDK call, so every request below can
        // reach it.
        SdkServer server = ScreenDriver.startServer();
        // Registered before any flow, so a login in any of them reports through GameLoginCallback.
        InternalCache.getInstance().setLoginCallback(new GameLoginCallback());
        try {
            System.out.println("open " + open);
            if (open.equals("browser")) {
                // "page/demo" is appended directly, so getServerUrl must end with "/" for this to
                // form the page's path.
                String url = UpdateConfigManager.getInstance().getServerUrl() + "page/demo";
                WebViewProxyActivity.openUrl(activity, url, true, null);
                // openUrl only records the intent on the activity's shadow; ScreenDriver.show
                // starts that intent's activity so its views can be read.
                ScreenDriver browser = new ScreenDriver().show(shadowOf(activity).getNextStartedActivity());
                WebView webView = browser.view("global_base_web_view_web");
                System.out.println("browser " + browser.activity.getClass().getSimpleName() + " loads "
                        + shadowOf(webView).getLastLoadedUrl());
                return;
            }
            if (open.equals("agreement") || open.equals("deeplink")) {
                if (open.equals("agreement")) {
                    agreement(server);
                } else {
                    deepLink(server);
                }
                return;
            }
            // user center and web activities
            if (open.equals("user-center") || open.equals("activity") || open.equals("survey")) {
                UserCenterPlay.play(open, activity, server);
                return;
            }
            // Every remaining flow starts from a phone login with this number, and so does an
            // unknown open name, which then only lists accounts.
            ScreenDriver.phoneLogin(server, "5550100");
            if (open.equals("phone-bind")) {
                // A second number, which the account listing at the end shows if the bind
                // succeeds.
                ScreenDriver.phoneBind(server, "5550101");
            }
            if (open.equals("age-verify")) {
                // The age stays a string and goes to the screen as typed, so unlike in GamePay a
                // non-numeric value is not parsed here.
                ScreenDriver status = ScreenDriver.ageVerify(System.getProperty("age", "25"));
                // Back on the status screen, or the failure dialog (the age confirmation is gone).
                ScreenDriver.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                        || status.view("tv_age_auth_status") != null);
                // Checked again after the wait: if the status view is present it is the outcome to
                // print, and otherwise the dialog is.
                if (status.view("tv_age_auth_status") != null) {
                    System.out.println("age verification: " + status.text("tv_age_auth_status")
                            + ", age " + status.text("tv_age_auth_age"));
                } else {
                    System.out.println("age verification: " + status.textOf(ShadowDialog.getLatestDialog(), "global_alert_title")
                            + ": " + status.textOf(ShadowDialog.getLatestDialog(), "global_alert_content"));
                }
            }
            // phone-login, phone-bind and age-verify are not in OPENS, so only the store flows
            // continue into GamePay.
            if (GamePay.OPENS.contains(open)) {
                GamePay.open(activity, server, open);
            }
            // Every logged-in flow reaches this point, including GamePay's early returns, because
            // those only leave that method.
            UserInfo user = SdkManager.getInstance().getUserInfo();
            for (UserInfo.ThirdUser account : user.getThirdUsers()) {
                System.out.println("user " + user.getUid() + " has account " + account.getUsername());
            }
        } finally {
            // Stops the server even when a flow throws or returns early.
            server.stop();
        }
    }

    // --- agreement and deeplink ---

    /**
     * A new user's login opens the registration agreement: the user picks the country, confirms
     * the birth date it presets, ticks the terms and accepts them; the game then hears of the login.
     */
    private static void agreement(SdkServer server) {
        // The login is started but not finished; from here the driver points at the agreement
        // screen, so the views read below belong to it.
        ScreenDriver agreement = ScreenDriver.phoneLoginScreen(server, "5550100").nextAgreement();
        System.out.println("agreement: " + agreement.text("global_nav_title_agreement") + ", country: "
                + agreement.text("global_country_current_select"));
        // The country is picked before the date is read, because the printed birth date is the one
        // preset after that choice.
        agreement.pickCountry("United States");
        DatePickerView birthDate = agreement.view("global_data_picker");
        System.out.println("country: United States, birth date " + birthDate.getDate());
        // Confirming raises a dialog that states the age, and its positive button has to be tapped
        // before the terms appear.
        agreement.tap("btn_confirm");
        System.out.println("age: " + agreement.textOf(ShadowDialog.getLatestDialog(), "global_alert_content"));
        ScreenDriver.tapDialog("global_alert_positive");
        // The wait is needed because the privacy confirm button becomes visible only after the
        // dialog closes.
        ScreenDriver.waitFor(() -> agreement.view("btn_confirm_privacy").getVisibility() == View.VISIBLE);
        RecyclerView terms = agreement.view("global_rv_checkbox");
        // Lays the list out by hand so its child views exist; without this, getChildCount is 0 and
        // no terms are printed.
        ScreenDriver.layOut(terms);
        for (int i = 0; i < terms.getChildCount(); i++) {
            TextView term = terms.getChildAt(i).findViewById(ResourceUtils.getViewId(agreement.activity,
                    "tv_register_agreement_checkbox"));
            System.out.println("term: " + term.getText());
        }
        // Accepting finishes the login, so the user read next carries the age and country chosen
        // above.
        agreement.acceptTerms();
        UserInfo user = SdkManager.getInstance().getUserInfo();
        System.out.println("user " + user.getUid() + " age " + user.getAge() + " (" + user.getAgeCountryCode() + ")");
    }

    /**
     * The game is opened with an event link before the login (the SDK holds it, the login records
     * it) and after it (recorded at once); each record is printed.
     */
    private static void deepLink(SdkServer server) {
        String link = "wp" + UpdateConfigManager.getInstance().get("facebookAppId", "") + "://event?eventName=";
        openWithLink(link + "open_shop&item=sword");
        // Before any login the link is only held, and the printout shows what is pending.
        System.out.println("held until a login: " + SdkManager.getInstance().getPendingDeepLinkData());
        ScreenDriver.phoneLogin(server, "5550100");
        // Records for the first link appear only now, after the login.
        printDeepLinkRecords();
        // After the login the second link is recorded at once, and sPrinted makes the next print
        // show only lines not yet printed.
        openWithLink(link + "daily_bonus&day=3");
        printDeepLinkRecords();
    }

    private static void openWithLink(String link) {
        System.out.println("open the game with " + link);
        // Builds a new activity instance with a VIEW intent, as if the system opened the game from
        // the link; idling then lets its queued work finish.
        Robolectric.buildActivity(P5XUnityPlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Index of the next unread GlobalSDK log line, kept across calls so that each print shows only
     * new records.
     */
    private static int sPrinted;

    private static void printDeepLinkRecords() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GlobalSDK");
        for (; sPrinted < logs.size(); sPrinted++) {
            // matches needs the whole message to fit, so only lines starting "record deepLink" or
            // "record trackDeepLink" print; "sent record deepLink" would not.
            if (logs.get(sPrinted).msg.matches("record (deepLink|trackDeepLink).*")) {
                System.out.println(logs.get(sPrinted).msg);
            }
        }
    }

    /**
     * What the game hears from the SDK.
     */
    private static class GameLoginCallback implements IGlobalSdkAPICallback.ILoginCallback {
        @Override
        public void onDisagreePrivacy() {
            System.out.println("game: onDisagreePrivacy");
        }

        @Override
        public void onLoginCancel() {
            System.out.println("game: onLoginCancel");
        }

        @Override
        public void onLoginFail(int code, String message, String detail) {
            // detail is left out, so only the code and the message are printed.
            System.out.println("game: onLoginFail " + code + " " + message);
        }

        @Override
        public void onLoginSuccess(String username, String userId, String token) {
            System.out.println("game: onLoginSuccess " + username + " " + userId);
        }
    }
}
