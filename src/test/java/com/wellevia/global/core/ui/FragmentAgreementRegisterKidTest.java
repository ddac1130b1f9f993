/*
 * Plays the registration agreement that a first phone login leads to against an SdkServer started
 * for each test, with the login callback writing what the game hears into gameHeard. Each test
 * logs in a fresh number, then walks the country, age and terms steps and checks whether the game
 * hears a login, a cancel or nothing, and which age and country end up on the user. setUp clears
 * the current user before hooking the callback, and tearDown stops the server and unhooks the
 * callback, so no test sees another's login. One test checks the tri-state ticking of nested terms
 * directly on the bean.
 */
package com.wellevia.global.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.utils.JsonUtils;
import com.wellevia.global.bridge.manager.InternalCache;
import com.wellevia.global.core.bean.user_privacy.AgeAgreement;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The registration agreement a new user's login opens, played against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentAgreementRegisterKidTest {
    /**
     * Reassigned when a test stops and restarts the server, so tearDown always stops the latest
     * one.
     */
    private SdkServer server;
    /**
     * Entries take the form "login <uid>" or "cancel", in the order the callback fired.
     */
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
     * Reaching the agreement must not yet tell the game anything: the login waits until the
     * agreement is done.
     */
    private ScreenDriver newUsersAgreement(String phone) {
        ScreenDriver agreement = ScreenDriver.phoneLoginScreen(server, phone).nextAgreement();
        assertTrue(gameHeard.isEmpty());
        return agreement;
    }

    private static String dialogText(ScreenDriver screen, String name) {
        // Returns null while no dialog has ever been shown, so waitFor lambdas can poll before the
        // first dialog exists.
        return ShadowDialog.getLatestDialog() == null ? null : screen.textOf(ShadowDialog.getLatestDialog(), name);
    }

    /**
     * Confirms the age in the dialog and opens the page the server sends the user to, which
     * redirects to its close URL.
     */
    private static void confirmAgeAndFollowPage(ScreenDriver agreement) throws IOException {
        agreement.tap("btn_confirm");
        ScreenDriver.tapDialog("global_alert_positive");
        // Accepting the dialog sends the age; the server's reply opens a browser page, and
        // following its redirect to the close URL hands control back to the agreement.
        agreement.nextBrowser().followPageRedirect();
    }

    @Test
    public void loginEndsOnlyOnceCountryAgeAndTermsAreGiven() {
        ScreenDriver agreement = newUsersAgreement("5552000");
        // The terms list stays hidden until the age step has passed.
        assertEquals(View.GONE, agreement.view("global_rv_checkbox").getVisibility());
        agreement.pickCountry("United States");
        // For United States the age is given with the date picker.
        assertEquals(View.VISIBLE, agreement.view("global_data_picker").getVisibility());
        agreement.tap("btn_confirm");
        // With no date picked the dialog reports 26, the same age later stored on the user.
        assertEquals("You entered 26. Is this correct?", dialogText(agreement, "global_alert_content"));
        ScreenDriver.tapDialog("global_alert_positive");
        // The create-account button appears only once the server accepts the age.
        ScreenDriver.waitFor(() -> agreement.view("btn_confirm_privacy").getVisibility() == View.VISIBLE);
        assertEquals(ResourceUtils.getString(agreement.activity, "global_lib_create_account"),
                agreement.text("btn_confirm_privacy"));
        assertFalse(agreement.view("btn_confirm_privacy").isEnabled());
        ScreenDriver.row(agreement.view("global_rv_checkbox"), "I agree to the Terms of Service").performClick();
        // One of the two terms is not enough; the button enables only when both are ticked.
        assertFalse(agreement.view("btn_confirm_privacy").isEnabled());
        ScreenDriver.row(agreement.view("global_rv_checkbox"), "I agree to the Privacy Policy").performClick();
        assertTrue(agreement.view("btn_confirm_privacy").isEnabled());
        agreement.tap("btn_confirm_privacy");
        // The agreement activity finishing marks the end of the login.
        ScreenDriver.waitFor(() -> agreement.activity.isFinishing());

        String uid = ScreenDriver.loggedInUid();
        // Exactly one login, reported only after the agreement was completed.
        assertEquals(List.of("login " + uid), gameHeard);
        assertEquals(26, SdkManager.getInstance().getUserInfo().getAge());
        assertEquals("US", SdkManager.getInstance().getUserInfo().getAgeCountryCode());
        // Agreed once: the next login ends at once.
        assertNull(ScreenDriver.phoneLoginScreen(server, "5552000").nextAgreement());
        // The second login reports the same uid, so the list now holds it twice.
        assertEquals(List.of("login " + uid, "login " + uid), gameHeard);
    }

    @Test
    public void aPartlyTickedItemLeavesEachItemAboveItPartlyTicked() {
        // Terms 1 > (2 > (4, 5), 3): ticking 4 leaves 2 partly ticked, and so 1 too.
        List<AgeAgreement.TextCheckbox> terms = JsonUtils.<AgeAgreement>fromJson("{\"textCheckboxList\":[{\"id\":1,"
                + "\"textCheckboxList\":[{\"id\":2,\"textCheckboxList\":[{\"id\":4},{\"id\":5}]},{\"id\":3}]}]}",
                AgeAgreement.class).getTextCheckboxList();
        AgeAgreement.TextCheckbox parent = terms.get(0);
        AgeAgreement.TextCheckbox child = parent.getTextCheckboxList().get(0);
        // Takes the whole tree, the item that changed and its new state 1; the asserts read 2 as
        // the partly ticked state passed up both levels.
        AgeAgreement.TextCheckbox.updateCheckedState(terms, child.getTextCheckboxList().get(0), 1);
        assertEquals(2, child.getState());
        assertEquals(2, parent.getState());
        // With 3 ticked as well, 1 is still partly ticked while 2 is.
        AgeAgreement.TextCheckbox.updateCheckedState(terms, parent.getTextCheckboxList().get(1), 1);
        // Item 5 stays unticked under 2, so 2 remains partly ticked and keeps 1 partly ticked too.
        assertEquals(2, parent.getState());
    }

    @Test
    public void underThirteenGoesToTheGuardianAndTheLoginIsCancelled() throws IOException {
        ScreenDriver agreement = newUsersAgreement("5552001");
        agreement.pickCountry("Japan").tap("img_age_show_more");
        // Picks the row with that text from the popup the previous tap opened.
        ScreenDriver.pickFromList("Under 13");
        confirmAgeAndFollowPage(agreement);
        assertTrue(agreement.activity.isFinishing());
        // The game hears only a cancel, and no user is set.
        assertEquals(List.of("cancel"), gameHeard);
        assertNull(SdkManager.getInstance().getUserInfo());
    }

    @Test
    public void failedVerificationAsksTheAgeRangeAndThenPasses() throws IOException {
        ScreenDriver agreement = newUsersAgreement("5552002");
        agreement.pickCountry("Korea");
        SeekBar seekBar = agreement.view("seekBar");
        // Korea takes its age from the seek bar; progress 15 is what gets confirmed.
        seekBar.setProgress(15);
        ScreenDriver.idle();
        confirmAgeAndFollowPage(agreement);
        // The failure dialog arrives after the page, so the test polls its title.
        ScreenDriver.waitFor(() -> "Verification failed".equals(dialogText(agreement, "global_alert_title")));
        ScreenDriver.tapDialog("global_alert_positive");
        // After the failure the scope list replaces the seek bar.
        assertEquals(View.VISIBLE, agreement.view("global_age_scope").getVisibility());
        assertEquals(View.GONE, agreement.view("global_age_seekbar").getVisibility());
        // A failed check reports nothing to the game.
        assertTrue(gameHeard.isEmpty());

        agreement.tap("img_age_show_more");
        ScreenDriver.pickFromList("18 or older");
        confirmAgeAndFollowPage(agreement);
        ScreenDriver.waitFor(() -> !gameHeard.isEmpty());
        assertEquals(List.of("login " + ScreenDriver.loggedInUid()), gameHeard);
        // Picking "18 or older" stores an age of 18, with KR for Korea.
        assertEquals(18, SdkManager.getInstance().getUserInfo().getAge());
        assertEquals("KR", SdkManager.getInstance().getUserInfo().getAgeCountryCode());
    }

    @Test
    public void noCountryOrAnInvalidAgeIsRefusedBeforeAnyRequest() {
        ScreenDriver agreement = newUsersAgreement("5552003");
        agreement.tap("btn_confirm");
        // With no country picked a dialog asks for one before any request is made.
        assertEquals(ResourceUtils.getString(agreement.activity, "global_lib_agreement_select_country"),
                dialogText(agreement, "global_alert_content"));
        ScreenDriver.tapDialog("global_alert_positive");

        agreement.pickCountry("Korea").tap("btn_confirm");
        // With Korea picked but the seek bar untouched, the age is refused as incorrect.
        assertEquals(ResourceUtils.getString(agreement.activity, "global_lib_agreement_correct_age"),
                dialogText(agreement, "global_alert_content"));
        ScreenDriver.tapDialog("global_alert_positive");
        // Refusals start no browser page and leave the terms step hidden.
        assertNull(shadowOf(agreement.activity).getNextStartedActivity());
        assertEquals(View.GONE, agreement.view("btn_confirm_privacy").getVisibility());
        assertTrue(gameHeard.isEmpty());
    }

    @Test
    public void unreachableServerOffersToAskForTheCountryAgain() {
        ScreenDriver agreement = newUsersAgreement("5552004");
        // Stopped after the agreement opened, so only the country request fails.
        server.stop();
        String prompt = ResourceUtils.getString(agreement.activity, "global_lib_warm_prompt_hint");
        agreement.tap("global_country_selector");
        ScreenDriver.pickFromList("Japan");
        ScreenDriver.waitFor(() -> prompt.equals(dialogText(agreement, "global_alert_content")));
        // Given up: the country that was never applied is not taken as picked.
        ScreenDriver.tapDialog("global_alert_negative");
        // Because the pick was never applied, confirming asks for a country again.
        agreement.tap("btn_confirm");
        assertEquals(ResourceUtils.getString(agreement.activity, "global_lib_agreement_select_country"),
                dialogText(agreement, "global_alert_content"));
        ScreenDriver.tapDialog("global_alert_positive");

        agreement.tap("global_country_selector");
        ScreenDriver.pickFromList("Japan");
        // The second failure shows the same text as the first, so the test also waits for the
        // dialog to be showing rather than read the dismissed one.
        ScreenDriver.waitFor(() -> prompt.equals(dialogText(agreement, "global_alert_content"))
                && ShadowDialog.getLatestDialog().isShowing());
        // No age step appears until a country request succeeds.
        assertEquals(View.GONE, agreement.view("global_age_scope").getVisibility());
        // The retry asks again and the country's age step follows.
        server = ScreenDriver.startServer();
        ScreenDriver.tapDialog("global_alert_positive");
        // The positive button retries the request against the new server, and the scope list
        // appears.
        ScreenDriver.waitFor(() -> agreement.view("global_age_scope").getVisibility() == View.VISIBLE);
    }
}
