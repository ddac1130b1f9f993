/*
 * Runs the user center over a game activity in a landscape configuration, against an SdkServer
 * started for each test, with login and logout callbacks writing what the game hears into
 * gameHeard. Each test logs a fresh phone number in, clears what that login reported, opens the
 * center through ScreenDriver.userCenter and walks one feature. The features are the listed items,
 * items closed by settings, setting a password and logging in with it, deleting an account, a new
 * guest, QR login with the camera scripted by QrCamera, share codes and devices, binding a phone,
 * the legal and upload-log pages, and an account switch started by the game. tearDown removes both
 * callbacks so later tests write nothing into the list.
 */
package com.wellevia.global.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.unity3d.player.P5XUnityPlayerActivity;
import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.bridge.manager.InternalCache;
import com.wellevia.global.core.GlobalSDKUIPlatform;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.activitysdk.ActivitySdkManager;
import com.wellevia.global.core.web.ActivityPage;
import com.wellevia.stub.QrCamera;
import com.wellevia.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-xxhdpi")
public class FragmentUserCenterTest {
    private SdkServer server;
    /**
     * Hosts the center and sends the close broadcast; set up through create, start and resume.
     */
    private Activity game;
    private final List<String> gameHeard = new ArrayList<>();

    @Before
    public void setUp() {
        server = ScreenDriver.startServer();
        SdkManager.getInstance().setUserInfo(null);
        game = Robolectric.setupActivity(P5XUnityPlayerActivity.class);
        // Entries take the form "logout <reason>", such as "logout ui_switch".
        InternalCache.getInstance().setLogoutCallback(reason -> gameHeard.add("logout " + reason));
        ScreenDriver.recordLogins(gameHeard);
    }

    @After
    public void tearDown() {
        server.stop();
        InternalCache.getInstance().setLogoutCallback(null);
        InternalCache.getInstance().setLoginCallback(null);
    }

    private ScreenDriver loggedInCenter(String phone) {
        ScreenDriver.phoneLogin(server, phone);
        // Cleared so each test checks only what the center's actions report.
        gameHeard.clear();
        return ScreenDriver.userCenter(game);
    }

    @Test
    public void phoneUserSeesItsItemsAndSwitchAccountReachesTheGame() {
        ScreenDriver center = loggedInCenter("5552000");
        String uid = ScreenDriver.loggedInUid();
        List<String> texts = center.texts();
        for (String item : new String[]{"bind_account", "qr_login_item", "share_create", "legal_item",
                "device_manager", "new_guest", "other_settings", "replenishment_item", "upload_log"}) {
            // Each label is the resource global_lib_center_ plus the item name, and the failure
            // message names the missing item.
            assertTrue(item, texts.contains(center.string("global_lib_center_" + item)));
        }
        // A phone user gets no guest-delete item, but does get set-password and a uid line such as
        // the hint, a space, then the uid.
        assertFalse(texts.contains(center.string("global_lib_center_guest_delete_item")));
        assertTrue(texts.contains(center.string("global_lib_set_pwd_item")));
        assertTrue(texts.contains(center.string("global_lib_create_hint_id") + " " + uid));

        center.tapText(center.string("global_lib_center_change_account"));
        assertNull(SdkManager.getInstance().getUserInfo());
        // Switching account clears the user, reports ui_switch and closes the center.
        assertEquals(List.of("logout ui_switch"), gameHeard);
        assertTrue(center.activity.isFinishing());
    }

    @Test
    public void itemClosedBySettingsIsNotShown() {
        // Set before the center opens and reset in finally, so only this test sees the two items
        // hidden.
        UpdateConfigManager.getInstance().set("closedOptions", "5,3");
        try {
            ScreenDriver center = loggedInCenter("5552001");
            List<String> texts = center.texts();
            assertFalse(texts.contains(center.string("global_lib_center_device_manager")));
            assertFalse(texts.contains(center.string("global_lib_center_qr_login_item")));
            assertTrue(texts.contains(center.string("global_lib_center_legal_item")));
            // Once destroyed, the user center no longer hears the close broadcast.
            center.controller.pause().stop().destroy();
            // The action is the package name plus ".CLOSE_USER_CENTER"; a destroyed center must
            // not react to it, so it does not finish.
            LocalBroadcastManager.getInstance(game).sendBroadcast(new Intent(game.getPackageName() + ".CLOSE_USER_CENTER"));
            ScreenDriver.idle();
            assertFalse(center.activity.isFinishing());
        } finally {
            UpdateConfigManager.getInstance().set("closedOptions", "");
        }
    }

    @Test
    public void passwordSetThenPhonePasswordLogin() {
        // Opened with no user, the password screen closes.
        assertTrue(new ScreenDriver().open(ActivityPhone.class, FragmentGuestPasswordReset.class, null).activity.isFinishing());
        ScreenDriver center = loggedInCenter("5552002");
        String uid = ScreenDriver.loggedInUid();
        center.tapText(center.string("global_lib_set_pwd_item"));
        // Seven characters are refused, and so are eight that do not match the confirmation; both
        // show the same invalid toast.
        center.type("global_setting_password", "abc1234").type("global_setting_confirm_password", "abc1234").tap("global_confirm");
        assertEquals(center.string("global_lib_guest_login_password_invalid"), ShadowToast.getTextOfLatestToast());
        center.type("global_setting_password", "abc12345").type("global_setting_confirm_password", "abc12346").tap("global_confirm");
        assertEquals(center.string("global_lib_guest_login_password_invalid"), ShadowToast.getTextOfLatestToast());
        center.type("global_setting_confirm_password", "abc12345").tap("global_confirm");
        // The finish text shows the uid and the number masked to its last four digits, "****2345"
        // for 5552002.
        ScreenDriver.waitFor(() -> center.texts().contains(String.format(center.string("global_lib_finish_account"), uid, "****2345")));
        center.tap("global_reset_finish_confirm");

        Bundle args = new Bundle();
        args.putBoolean("fragment_phone_is_login", true);
        ScreenDriver login = new ScreenDriver().open(ActivityLogin.class, FragmentPhoneLoginMain.class, args);
        login.type("global_edit_phone_lppm", "5552002").tap("global_btn_next");
        // With a password set, the phone step leads to a password field instead of a code.
        ScreenDriver.waitFor(() -> login.view("global_edit_phone_password") != null);
        login.type("global_edit_phone_password", "abc12345").tap("global_btn_password_login");
        ScreenDriver.waitFor(() -> login.activity.isFinishing());
        // The password login reports the same uid as the phone login.
        assertEquals(List.of("login " + uid), gameHeard);
    }

    @Test
    public void deleteNeedsTheKeywordThenDeletesTheAccount() {
        ScreenDriver phoneCenter = loggedInCenter("5552003");
        phoneCenter.tapText(phoneCenter.string("global_lib_center_new_guest"));
        // The keyword "OK" creates a guest that becomes the logged-in user.
        phoneCenter.type("global_create_input", "OK").tap("global_create_ensure");
        ScreenDriver.waitFor(() -> phoneCenter.activity.isFinishing());
        phoneCenter.agreeAfterLogin();
        gameHeard.clear();
        // The guest's center has the delete item a phone user lacks.
        ScreenDriver center = ScreenDriver.userCenter(game);
        center.tapText(center.string("global_lib_center_guest_delete_item"));
        center.type("global_create_input", "DELET").tap("global_create_ensure");
        // "DELET" is refused with a hint, and the user stays logged in.
        assertEquals(center.string("global_lib_delete_input_hint"), ShadowToast.getTextOfLatestToast());
        assertTrue(SdkManager.getInstance().getUserInfo() != null);
        center.type("global_create_input", "delete").tap("global_create_ensure");
        ScreenDriver.waitFor(() -> center.activity.isFinishing());
        assertNull(SdkManager.getInstance().getUserInfo());
        // Deleting clears the user and reports delete_user.
        assertEquals(List.of("logout delete_user"), gameHeard);
    }

    @Test
    public void newGuestReplacesTheLogin() {
        ScreenDriver center = loggedInCenter("5552004");
        String uid = ScreenDriver.loggedInUid();
        center.tapText(center.string("global_lib_center_new_guest"));
        center.type("global_create_input", "OK").tap("global_create_ensure");
        ScreenDriver.waitFor(() -> center.activity.isFinishing());
        center.agreeAfterLogin();
        String guest = ScreenDriver.loggedInUid();
        assertFalse(uid.equals(guest));
        // The new guest has a different uid and type "0".
        assertEquals("0", SdkManager.getInstance().getUserInfo().getType());
        assertEquals(List.of("login " + guest), gameHeard);
    }

    @Test
    public void scannedCodeLogsTheOtherDeviceInAfterAFailedScanAndAnUnknownCode() {
        ScreenDriver center = loggedInCenter("5552005");
        QrCamera.willFail("camera busy");
        center.tapText(center.string("global_lib_center_qr_login_item"));
        assertTrue(center.texts().contains(center.string("global_lib_center_change_account")));
        // A failed scan leaves the center as it was, with no scan-again or login button.
        assertFalse(center.texts().contains(center.string("global_uc_qr_scan_again")));
        assertFalse(center.texts().contains(center.string("global_uc_qr_login")));

        String qr = server.newQrLogin();
        // The server has no login under "qr-unknown", so the center shows the no-exist tip with a
        // scan-again button.
        QrCamera.willRead("qr-unknown");
        center.tapText(center.string("global_lib_center_qr_login_item"));
        ScreenDriver.waitFor(() -> center.texts().contains(center.string("global_lib_qr_code_no_exist_tip")));

        QrCamera.willRead(qr);
        center.tapText(center.string("global_uc_qr_scan_again"));
        ScreenDriver.waitFor(() -> center.texts().contains(center.string("global_uc_qr_login")));
        center.tapText(center.string("global_uc_qr_login"));
        // Polls until the server records the current uid against the code it issued.
        ScreenDriver.waitFor(() -> ScreenDriver.loggedInUid().equals(server.qrLoginOf(qr)));
        ScreenDriver.waitFor(() -> center.texts().contains(center.string("global_lib_center_change_account")));
        // Two checks, for the unknown code and the valid one; the failed camera read sent none.
        assertEquals(2, server.qrChecks());
    }

    @Test
    public void shareCodeMadeThenManagedAndDevicesRemoved() {
        ScreenDriver center = loggedInCenter("5552007");
        center.tapText(center.string("global_lib_center_share_create"));
        center.tapText(center.string("global_lib_create_ensure"));
        // The ensure button goes once the code has been made.
        ScreenDriver.waitFor(() -> !center.texts().contains(center.string("global_lib_create_ensure")));
        center.activity.onBackPressed();
        ScreenDriver.idle();
        center.tapText(center.string("global_lib_center_other_settings"));
        center.activity.onBackPressed();
        ScreenDriver.idle();
        center.tapText(center.string("global_lib_center_device_manager"));
        ScreenDriver.waitFor(() -> center.texts().contains(center.string("global_uc_remove")));
        center.tapText(center.string("global_uc_remove"));
        // Removing the only listed device leaves the empty text.
        ScreenDriver.waitFor(() -> center.texts().contains(center.string("global_uc_empty")));
        center.activity.onBackPressed();
        ScreenDriver.idle();

        // The share-manager item exists now that a code was made.
        center.tapText(center.string("global_lib_center_share_manager"));
        ScreenDriver.waitFor(() -> center.texts().contains(center.string("global_uc_remove")));
        // The code's text comes right before its remove button in text order.
        String code = center.texts().get(center.texts().indexOf(center.string("global_uc_remove")) - 1);
        center.tapText(code, center.string("global_uc_remove"));
        ScreenDriver.waitFor(() -> center.texts().contains(center.string("global_uc_empty")));
        center.activity.onBackPressed();
        ScreenDriver.idle();
        // With its only code removed, the center offers share-create again.
        assertTrue(center.texts().contains(center.string("global_lib_center_share_create")));
    }

    @Test
    public void bindAddsAPhoneAndLegalOpensItsPage() {
        ScreenDriver center = loggedInCenter("5552008");
        center.tapText(center.string("global_lib_center_bind_account"));
        center.tapText(center.string("global_lib_bind_phone"), center.string("global_uc_bind"));
        // Paused like a screen covered by the started activity while the phone screen takes the
        // code.
        center.controller.pause();
        new ScreenDriver().show(shadowOf(center.activity).getNextStartedActivity()).enterCode(server, "5552009");
        ScreenDriver.waitFor(() -> SdkManager.getInstance().getUserInfo().getThirdUsers().size() == 2);
        center.controller.resume();
        // The bind list shows the new number as "+1 5552009".
        assertTrue(center.texts().contains(center.string("global_lib_bind_phone") + " +1 5552009"));
        center.activity.onBackPressed();
        ScreenDriver.idle();

        center.tapText(center.string("global_lib_center_legal_item"));
        WebView page = center.view("global_base_web_view_web");
        // The legal item loads SdkManager's legal URL in the web view.
        assertEquals(SdkManager.getInstance().getLegalUrl(), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void uidCopyVersionTapsAndUploadLogPages() {
        ScreenDriver center = loggedInCenter("5552010");
        ClipboardManager clipboard = (ClipboardManager) center.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        center.tap("img_copy_uid");
        assertEquals(ScreenDriver.loggedInUid(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Ten taps on the version reveal the developer-log button.
        for (int i = 0; i < 10; i++) {
            center.view("tv_sdk_version").performClick();
        }
        assertEquals(View.VISIBLE, center.view("img_dev_log").getVisibility());
        center.tap("img_dev_log");
        String page = ActivityPage.shown(center.activity).url();
        // The page URL is devUploadLogUrl followed by "?lang=".
        assertTrue(page, page.startsWith(UpdateConfigManager.getInstance().get("devUploadLogUrl", "") + "?lang="));
        // Closed between the two pages, so the URL read next belongs to the upload-log page.
        ActivitySdkManager.closeActivitySdk();
        ScreenDriver.idle();
        center.tapText(center.string("global_lib_center_upload_log"));
        assertTrue(ActivityPage.shown(center.activity).url().startsWith(UpdateConfigManager.getInstance().getUploadLogUrl()));
        ActivitySdkManager.releaseActivitySdk();
    }

    @Test
    public void gameSwitchingAccountClosesTheUserCenter() {
        ScreenDriver center = loggedInCenter("5552011");
        GlobalSDKUIPlatform.getInstance().uiSwitchAccount(game);
        ScreenDriver.idle();
        assertTrue(center.activity.isFinishing());
        assertNull(SdkManager.getInstance().getUserInfo());
        // A switch started by the game closes the center, clears the user and reports ui_switch,
        // as the center's own item does.
        assertEquals(List.of("logout ui_switch"), gameHeard);
    }
}
