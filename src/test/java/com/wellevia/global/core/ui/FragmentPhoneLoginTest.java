/*
 * Exercises the phone login and bind screens, hosted by ActivityLogin and ActivityPhone, against
 * an SdkServer started for each test. The tests cover choosing a country code, entering a number,
 * the verification code the server issues and the test reads back, the resend countdown, backing
 * out, empty inputs, a wrong code and an unreachable server. The fragment argument
 * fragment_phone_is_login selects login when true and bind when false, and the host activity
 * decides what backing out reports. gameHeard records what the login callback reports;
 * storedAccount reads the account database through an RxJava Observer so login counts can be
 * compared with the value read before a login.
 */
package com.wellevia.global.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.ListView;

import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.bridge.manager.InternalCache;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.db.AccountDbManager;
import com.wellevia.global.core.db.AccountInfo;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class FragmentPhoneLoginTest {
    private SdkServer server;
    private final List<String> gameHeard = new ArrayList<>();

    @Before
    public void setUp() {
        server = ScreenDriver.startServer();
        SdkManager.getInstance().setUserInfo(null);
        ScreenDriver.recordLogins(gameHeard);
    }

    @After
    public void tearDown() {
        server.stop();
        InternalCache.getInstance().setLoginCallback(null);
    }

    /**
     * Builds the one argument every phone fragment here needs; callers add phone_number and
     * country_code for the code screen.
     */
    private static Bundle args(boolean login) {
        Bundle args = new Bundle();
        args.putBoolean("fragment_phone_is_login", login);
        return args;
    }

    /**
     * Queries with an empty string and keeps the account whose uid matches, or null if that uid
     * was never stored.
     */
    private static AccountInfo storedAccount(String uid) {
        List<AccountInfo> stored = new ArrayList<>();
        // An array because the anonymous observer can only capture effectively final locals, yet
        // must flip the flag waitFor polls.
        boolean[] done = {false};
        AccountDbManager.getInstance().queryAccounts("", new Observer<List<AccountInfo>>() {
            public void onSubscribe(Disposable d) {
            }

            public void onNext(List<AccountInfo> accounts) {
                stored.addAll(accounts);
            }

            public void onError(Throwable e) {
                // A query error becomes a test failure.
                throw new AssertionError(e);
            }

            public void onComplete() {
                done[0] = true;
            }
        });
        // Blocks until onComplete, so every onNext batch has been added before filtering.
        ScreenDriver.waitFor(() -> done[0]);
        return stored.stream().filter(info -> info.getUid().equals(uid)).findFirst().orElse(null);
    }

    @Test
    public void phoneLoginLogsTheUserInAndStoresTheAccount() {
        AccountInfo before = storedAccount("100001");
        // A missing account counts as zero logins, so a first run reads 0 and expects 1
        // afterwards.
        int storedBefore = before == null ? 0 : before.getLoginCount();
        Bundle args = args(true);
        ScreenDriver screen = new ScreenDriver().open(ActivityLogin.class, FragmentPhoneLoginMain.class, args);
        // The screen opens with +1 as its country code.
        assertEquals("+1", screen.text("global_phone_login_cc"));
        screen.tap("global_view_country");
        ListView countries = screen.view("global_list_country");
        // Row 7 of the country list gives +81; only the code shown is asserted.
        countries.performItemClick(null, 7, 0);
        ScreenDriver.idle();
        assertEquals("+81", screen.text("global_phone_login_cc"));

        screen.type("global_edit_phone_lppm", "5550100").tap("global_btn_next");
        // The code step replaces the phone step, so the test waits until its button exists.
        ScreenDriver.waitFor(() -> screen.view("global_btn_get_vc") != null);
        screen.tap("global_btn_get_vc");
        // The server keeps the issued code under the code and number, here "+81 5550100", and the
        // test types exactly that code back.
        ScreenDriver.waitFor(() -> server.codeFor("+81 5550100") != null);
        screen.type("global_edit_verify_code", server.codeFor("+81 5550100")).tap("global_btn_vc_login");
        ScreenDriver.waitFor(() -> screen.activity.isFinishing());
        // Completes the agreement a first login is followed by, which is what reports the login to
        // the game.
        screen.agreeAfterLogin();

        UserInfo user = SdkManager.getInstance().getUserInfo();
        assertEquals("100001", user.getUid());
        assertEquals(List.of("login 100001"), gameHeard);

        // The store outlives a test: the login adds one to what it held.
        AccountInfo stored = storedAccount("100001");
        assertEquals(user.getToken(), stored.getToken());
        assertEquals(storedBefore + 1, stored.getLoginCount());
    }

    @Test
    public void phoneBindBindsTheNumberToTheLoggedInUser() {
        ScreenDriver.phoneLogin(server, "5550200");
        String uid = ScreenDriver.loggedInUid();
        ScreenDriver.phoneBind(server, "5550299");
        UserInfo user = SdkManager.getInstance().getUserInfo();
        assertEquals(uid, user.getUid());
        // The phone used to log in comes first and the bound number second, at index 1, as "+1
        // 5550299".
        assertEquals(2, user.getThirdUsers().size());
        assertEquals("+1 5550299", user.getThirdUsers().get(1).getUsername());
        // Binding reports no second login.
        assertEquals(List.of("login " + uid), gameHeard);
    }

    @Test
    public void countdownResumesWhenTheScreenOpensAgain() {
        Bundle args = args(true);
        args.putString("phone_number", "5550123");
        args.putString("country_code", "+1");
        ScreenDriver first = new ScreenDriver().open(ActivityLogin.class, FragmentPhoneEmailVerifyCode.class, args);
        first.tap("global_btn_get_vc");
        ScreenDriver.waitFor(() -> !first.view("global_btn_get_vc").isEnabled());
        // Only the length is compared, so any two-digit count such as "59 s" passes.
        assertEquals("60 s".length(), first.text("global_btn_get_vc").length());
        // The countdown must outlive this screen, so the second screen can resume it.
        first.activity.finish();

        // 20 s pass while no code screen is open.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        ScreenDriver again = new ScreenDriver().open(ActivityLogin.class, FragmentPhoneEmailVerifyCode.class, args);
        assertFalse(again.view("global_btn_get_vc").isEnabled());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        ScreenDriver.idle();
        // 40 s were left when it opened again: 30 s later the button still counts down.
        assertTrue(again.text("global_btn_get_vc").matches("\\d+ s"));
        assertFalse(again.view("global_btn_get_vc").isEnabled());
        // 11 more seconds pass the 10 s that were left, so the button is usable again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        ScreenDriver.idle();
        assertTrue(again.view("global_btn_get_vc").isEnabled());
    }

    @Test
    public void backingOutTellsTheGameAndBindingSaysItWasCancelled() {
        ScreenDriver login = new ScreenDriver().open(ActivityLogin.class, FragmentPhoneLoginMain.class, args(true));
        login.activity.onBackPressed();
        assertTrue(login.activity.isFinishing());
        assertEquals(List.of("cancel"), gameHeard);
        // Cancelling a login shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        ScreenDriver bind = new ScreenDriver().open(ActivityPhone.class, FragmentPhoneLoginMain.class, args(false));
        bind.activity.onBackPressed();
        // Backing out of a bind reports the cancel as a toast instead.
        assertEquals(ResourceUtils.getString(bind.activity, "global_lib_bind_cancel_hint"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyInputsAreRefusedBeforeAnyRequest() {
        ScreenDriver screen = new ScreenDriver().open(ActivityLogin.class, FragmentPhoneLoginMain.class, args(true));
        // With no number typed the screen refuses with a toast and sends nothing.
        screen.tap("global_btn_next");
        assertEquals(ResourceUtils.getString(screen.activity, "global_lib_phone_num_empty_hint"),
                ShadowToast.getTextOfLatestToast());

        Bundle args = args(true);
        args.putString("phone_number", "5550123");
        args.putString("country_code", "+1");
        ScreenDriver code = new ScreenDriver().open(ActivityLogin.class, FragmentPhoneEmailVerifyCode.class, args);
        // With no code typed the code screen refuses the same way.
        code.tap("global_btn_vc_login");
        assertEquals(ResourceUtils.getString(code.activity, "global_lib_phone_verify_code_hint"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerShowsTheWarmPrompt() {
        server.stop();
        // Cleared so the wait below cannot match a toast left by an earlier test.
        ShadowToast.reset();
        ScreenDriver screen = new ScreenDriver().open(ActivityLogin.class, FragmentPhoneLoginMain.class, args(true));
        screen.type("global_edit_phone_lppm", "5550100").tap("global_btn_next");
        String prompt = ResourceUtils.getString(screen.activity, "global_lib_warm_prompt_hint");
        ScreenDriver.waitFor(() -> prompt.equals(ShadowToast.getTextOfLatestToast()));
        // The code step never opens when the number check fails.
        assertNull(screen.view("global_btn_get_vc"));
        // Started again so tearDown stops a running server.
        server = ScreenDriver.startServer();
    }

    @Test
    public void wrongCodeIsRefusedAndBindWithoutUserSendsNothing() {
        Bundle args = args(true);
        args.putString("phone_number", "5550123");
        args.putString("country_code", "+1");
        ScreenDriver login = new ScreenDriver().open(ActivityLogin.class, FragmentPhoneEmailVerifyCode.class, args);
        login.type("global_edit_verify_code", "000000").tap("global_btn_vc_login");
        // The server's error text is shown as the toast, and the screen stays open for another
        // try.
        ScreenDriver.waitFor(() -> "invalid verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.activity.isFinishing());

        // Cleared so the null check below sees only what the bind attempt shows.
        ShadowToast.reset();
        Bundle bind = args(false);
        bind.putString("phone_number", "5550123");
        bind.putString("country_code", "+1");
        ScreenDriver screen = new ScreenDriver().open(ActivityPhone.class, FragmentPhoneEmailVerifyCode.class, bind);
        screen.type("global_edit_verify_code", "123456").tap("global_btn_vc_login");
        assertFalse(screen.activity.isFinishing());
        // With no user logged in the bind neither closes nor shows a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
