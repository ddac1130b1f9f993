/*
 * Checks the age-verification status screen and its age input for a user logged in by phone
 * against an SdkServer started for each test. An adult age passes and the status shows it, an age
 * the server refuses switches the input to its age scopes, typed ages outside the accepted range
 * keep confirm disabled, and an unreachable server shows the warm prompt. verifyWithAge logs in
 * and then hands the typed age to ScreenDriver.ageVerify, so the check runs for a logged-in user.
 */
package com.wellevia.global.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FragmentUserAgeAuthenticityTest {
    private SdkServer server;

    @Before
    public void setUp() {
        server = ScreenDriver.startServer();
        SdkManager.getInstance().setUserInfo(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Resolves a string resource by name against the screen's activity.
     */
    private String string(ScreenDriver screen, String name) {
        return ResourceUtils.getString(screen.activity, name);
    }

    /**
     * A newly logged-in user verifies a typed age.
     */
    private ScreenDriver verifyWithAge(String phone, String age) throws IOException {
        ScreenDriver.phoneLogin(server, phone);
        return ScreenDriver.ageVerify(age);
    }

    @Test
    public void adultAgePassesAndTheStatusShowsIt() throws IOException {
        ScreenDriver screen = verifyWithAge("5551000", "25");
        String verified = string(screen, "global_lib_user_center_age_authenticity_verified");
        // Back on the status screen once the check has passed.
        ScreenDriver.waitFor(() -> screen.view("tv_age_auth_status") != null
                && verified.equals(screen.text("tv_age_auth_status")));
        // Once verified, the screen shows the stored age and hides the verify button.
        assertEquals("25", screen.text("tv_age_auth_age"));
        assertEquals(View.GONE, screen.view("btn_age_auth_verify").getVisibility());
    }

    @Test
    public void failedVerificationRetriesWithTheServersAgeRange() throws IOException {
        // The server refuses 12.
        ScreenDriver screen = verifyWithAge("5551001", "12");
        // The server's failure dialog replaces the age confirmation.
        ScreenDriver.waitFor(() -> "Verification failed".equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(ResourceUtils.getViewId(screen.activity, "global_alert_title"))).getText().toString()));
        ScreenDriver.tapDialog("global_alert_positive");
        assertEquals(View.VISIBLE, screen.view("global_age_scope").getVisibility());
        assertEquals(View.GONE, screen.view("global_age_edit").getVisibility());
        // The server's scopes replace the typed field, and confirm waits for a scope to be picked.
        assertFalse(screen.view("btn_confirm").isEnabled());
    }

    @Test
    public void invalidAgeKeepsConfirmDisabled() {
        ScreenDriver.phoneLogin(server, "5551002");
        // Opened with no arguments; the status comes from the server for the logged-in user.
        ScreenDriver screen = new ScreenDriver().open(ActivityPrivacyPolicy.class, FragmentUserAgeAuthenticity.class, null);
        ScreenDriver.waitFor(() -> screen.view("btn_age_auth_verify").getVisibility() == View.VISIBLE);
        // Before any check the status reads unverified.
        assertEquals(string(screen, "global_lib_user_center_age_authenticity_unverified"), screen.text("tv_age_auth_status"));
        screen.tap("btn_age_auth_verify");
        // 0, 121 and an empty field keep confirm disabled while 120 enables it, so 120 is accepted
        // and 0 is not.
        for (String age : new String[]{"0", "121", ""}) {
            screen.type("global_age_edit", age);
            assertFalse(age, screen.view("btn_confirm").isEnabled());
        }
        screen.type("global_age_edit", "120");
        assertTrue(screen.view("btn_confirm").isEnabled());
    }

    @Test
    public void unreachableServerShowsTheWarmPrompt() {
        ScreenDriver.phoneLogin(server, "5551003");
        // Stopped after the login, so only the status request fails.
        server.stop();
        ShadowToast.reset();
        ScreenDriver screen = new ScreenDriver().open(ActivityPrivacyPolicy.class, FragmentUserAgeAuthenticity.class, null);
        String prompt = string(screen, "global_lib_warm_prompt_hint");
        ScreenDriver.waitFor(() -> prompt.equals(ShadowToast.getTextOfLatestToast()));
        // When the status cannot be loaded the verify button stays hidden.
        assertEquals(View.GONE, screen.view("btn_age_auth_verify").getVisibility());
        // Started again so tearDown stops a running server.
        server = ScreenDriver.startServer();
    }
}
