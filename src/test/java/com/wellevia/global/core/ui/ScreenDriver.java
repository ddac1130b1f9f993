/*
 * Drives the SDK's screens under Robolectric the way a user would, with each instance wrapping one
 * started activity and its controller. Screens are opened through the container's static getIntent
 * and started by show. Views are found by resource name through ResourceUtils, and each tap moves
 * the shadow clock on before clicking and then drains the main looper. Server replies arrive on
 * other threads, so the phone login, bind, age and agreement flows poll with waitFor until the
 * screen reaches the expected state. Activities a screen starts are taken from its shadow's
 * started queue and wrapped in new instances. texts and tapText force layout passes and scroll
 * lists so that every adapter row can be read or tapped.
 */
package com.wellevia.global.core.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevia.global.base.ApplicationHolder;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.bridge.manager.InternalCache;
import com.wellevia.global.core.GlobalSDKUIPlatform;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.ui.view.AgeSeekBarView;
import com.wellevia.stub.SdkServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the user on the SDK's screens under Robolectric: opens a screen as the SDK does, types,
 * taps and waits for the server's answers. Used by the tests and by the README's start.
 */
public class ScreenDriver {
    /**
     * The activity that show started; it is null until open or show runs, and every view lookup on
     * this instance searches it.
     */
    public Activity activity;
    /** Drives the activity's life cycle, as Android does when another activity covers it. */
    public ActivityController<? extends Activity> controller;
    /**
     * Counts startServer calls across tests, so each call moves the clock further than the last:
     * the first by 1 hour, the second by 2, and so on.
     */
    private static int sRuns;

    /**
     * Starts the stand-in server where the SDK's settings point. The SDK's static state outlives
     * a test while Robolectric's clock starts again with each, so the clock is moved on past the
     * earlier tests' times.
     */
    public static SdkServer startServer() {
        ShadowSystemClock.advanceBy(Duration.ofHours(++sRuns));
        ApplicationHolder.setContext(RuntimeEnvironment.getApplication());
        // The server binds to the port of the configured server URL, so the SDK's requests reach
        // it without changing its settings; a URL ending in :8080/ gives port 8080.
        return SdkServer.start(Uri.parse(UpdateConfigManager.getInstance().getServerUrl()).getPort());
    }

    /**
     * Opens the screen in the given container activity, as the SDK starts its screens.
     */
    public ScreenDriver open(Class<? extends Activity> container, Class<? extends Fragment> screen, Bundle args) {
        Intent intent;
        try {
            // Each container has a static getIntent(Context, Class, Bundle), which is called
            // reflectively so any container class can be passed; a container without it fails the
            // test with an AssertionError.
            intent = (Intent) container.getMethod("getIntent", Context.class, Class.class, Bundle.class)
                    .invoke(null, RuntimeEnvironment.getApplication(), screen, args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return show(intent);
    }

    /**
     * Starts the activity of the intent, as Android would.
     */
    public ScreenDriver show(Intent intent) {
        try {
            // The activity class comes from the intent's component, so the intent must be
            // explicit; setup takes the activity through create, start, resume and visible before
            // returning.
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
            activity = controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return this;
    }

    /**
     * The generic return lets callers choose the view type, and a wrong choice fails only where
     * the result is used; a name with no view returns null.
     */
    public <T extends View> T view(String name) {
        return activity.findViewById(ResourceUtils.getViewId(activity, name));
    }

    public String text(String name) {
        return this.<TextView>view(name).getText().toString();
    }

    /**
     * The id is resolved with the activity's context, and only the dialog's own views are searched
     * for it.
     */
    public String textOf(Dialog dialog, String name) {
        return ((TextView) dialog.findViewById(ResourceUtils.getViewId(activity, name))).getText().toString();
    }

    public ScreenDriver type(String name, String text) {
        this.<TextView>view(name).setText(text);
        return this;
    }

    /**
     * A user takes a second between taps.
     */
    public ScreenDriver tap(String name) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view(name).performClick();
        // Drains the main looper so that work posted by the click has run before the next step.
        idle();
        return this;
    }

    public static void idle() {
        // Runs the tasks queued on the main looper that are due at the current shadow time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread until the condition holds (the server answers on another thread).
     */
    public static void waitFor(BooleanSupplier condition) {
        // The real wall clock is used because the shadow clock does not move while the server
        // thread works; after ten seconds the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Sleeps briefly so the server thread can answer, then idles so callbacks it
                // posted to the main looper run before the condition is checked again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /**
     * Logs in with a phone number from the phone login screen: next, get the code, read it as
     * the user would, log in; a new user then goes through the agreement (agreeAfterLogin).
     */
    public static ScreenDriver phoneLogin(SdkServer server, String phone) {
        return phoneLoginScreen(server, phone).agreeAfterLogin();
    }

    /**
     * The same login up to where the login screen closes; a new user's agreement is then open
     * (nextAgreement).
     */
    public static ScreenDriver phoneLoginScreen(SdkServer server, String phone) {
        Bundle args = new Bundle();
        // True runs the shared phone fragment as a login; phoneBind passes false to run it as a
        // bind.
        args.putBoolean("fragment_phone_is_login", true);
        return new ScreenDriver().open(ActivityLogin.class, FragmentPhoneLoginMain.class, args)
                .enterCode(server, phone)
                .waitUntilClosed();
    }

    /**
     * Binds a phone number to the logged-in user from the phone bind screen.
     */
    public static ScreenDriver phoneBind(SdkServer server, String phone) {
        Bundle args = new Bundle();
        args.putBoolean("fragment_phone_is_login", false);
        return new ScreenDriver().open(ActivityPhone.class, FragmentPhoneLoginMain.class, args)
                .enterCode(server, phone)
                .waitUntilClosed();
    }

    public ScreenDriver enterCode(SdkServer server, String phone) {
        // The server files the code under the country code shown on screen, a space and the
        // number; a shown +44 with 5550100 gives "+44 5550100".
        String account = text("global_phone_login_cc") + " " + phone;
        type("global_edit_phone_lppm", phone).tap("global_btn_next");
        // The code button appears only after the next step's screen is shown, so it is polled for
        // instead of being tapped at once.
        waitFor(() -> view("global_btn_get_vc") != null);
        tap("global_btn_get_vc");
        // Waits both for the server's code and for the button to be disabled, so the screen has
        // handled the send before the code is typed.
        waitFor(() -> server.codeFor(account) != null && !view("global_btn_get_vc").isEnabled());
        return type("global_edit_verify_code", server.codeFor(account)).tap("global_btn_vc_login");
    }

    private ScreenDriver waitUntilClosed() {
        // Login and bind screens finish their activity on success, so isFinishing marks the end of
        // the flow; a flow that does not finish ends in waitFor's timeout.
        waitFor(() -> activity.isFinishing());
        return this;
    }

    /**
     * Opens the logged-in user's age verification, gives a typed age, confirms it and lets the
     * verification page redirect; the status screen then shows the outcome.
     */
    public static ScreenDriver ageVerify(String age) throws IOException {
        ScreenDriver screen = new ScreenDriver().open(ActivityPrivacyPolicy.class, FragmentUserAgeAuthenticity.class, null);
        // The verify button is tapped only once it is visible; if it never shows, the wait fails
        // after ten seconds.
        waitFor(() -> screen.view("btn_age_auth_verify").getVisibility() == View.VISIBLE);
        screen.tap("btn_age_auth_verify");
        screen.type("global_age_edit", age).tap("btn_confirm");
        // Confirming the age raises an alert, and its positive button must be tapped before the
        // browser is started.
        tapDialog("global_alert_positive");
        ScreenDriver browser = screen.nextBrowser();
        browser.followPageRedirect();
        // The redirect is expected to finish the browser activity, so a browser that is still open
        // fails the test.
        if (!browser.activity.isFinishing()) {
            throw new AssertionError("the verification page stayed open");
        }
        return screen;
    }

    /**
     * Taps a button of the dialog on top.
     */
    public static void tapDialog(String name) {
        // Only the most recently shown dialog is searched, so a dialog underneath it is never
        // tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceUtils.getViewId(dialog.getContext(), name)).performClick();
        idle();
    }

    /**
     * Opens the in-app browser that this screen started.
     */
    public ScreenDriver nextBrowser() {
        // Polls because the browser may start after a server reply; getNextStartedActivity then
        // removes it from the queue, so a later call sees the next activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return new ScreenDriver().show(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Loads the browser's page from the server, as the WebView would, and follows the redirect
     * it asks for.
     */
    public void followPageRedirect() throws IOException {
        WebView webView = view("global_base_web_view_web");
        String url = shadowOf(webView).getLastLoadedUrl();
        String page;
        // Fetches the page over HTTP from the last URL the WebView was asked to load, because
        // Robolectric's WebView does not fetch pages.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher redirect = Pattern.compile("url=([^\"]+)\"").matcher(page);
        if (!redirect.find()) {
            throw new AssertionError("no redirect in " + page);
        }
        // Hands the URL to the page's WebViewClient as a navigating WebView would, so the SDK's
        // own URL handling runs.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect.group(1));
        idle();
    }

    // --- the registration agreement a new user's login opens ---

    /**
     * Goes through the registration agreement when this login opened it, the shortest way: a
     * country that asks no age, then the terms that must be ticked. Returns this login.
     */
    public ScreenDriver agreeAfterLogin() {
        ScreenDriver agreement = nextAgreement();
        // A null agreement means the login ended without one, as for a returning user, and nothing
        // more is done.
        if (agreement != null) {
            // The country is picked first; btn_confirm then moves the agreement on to its terms.
            agreement.pickCountry("United Kingdom").tap("btn_confirm");
            agreement.acceptTerms();
        }
        return this;
    }

    /**
     * The registration agreement this login opened, or null when it ended the login itself.
     */
    public ScreenDriver nextAgreement() {
        // Peeks instead of taking, so an activity that is not the agreement stays queued for other
        // callers.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next == null || !ActivityPrivacyPolicy.class.getName().equals(next.getComponent().getClassName())) {
            return null;
        }
        return new ScreenDriver().show(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Picks the country from the agreement's list and waits for the server's agreement for it.
     */
    public ScreenDriver pickCountry(String name) {
        tap("global_country_selector");
        pickFromList(name);
        // Waits until the selector shows the picked name; a name missing from the list has already
        // failed in row.
        waitFor(() -> name.equals(text("global_country_current_select")));
        return this;
    }

    /**
     * Taps the row with that text in the pick list that is open.
     */
    public static void pickFromList(String text) {
        // The pick list is a popup window, and both checks are needed because the latest popup can
        // exist while already dismissed.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The rows are searched in the popup's RecyclerView, whose id is resolved through the
        // popup's own context.
        row(content.findViewById(ResourceUtils.getViewId(content.getContext(), "rv_register_agreement")), text)
                .performClick();
        idle();
    }

    /**
     * Once the terms show: ticks each one that must be, accepts and waits for the agreement to
     * close.
     */
    public ScreenDriver acceptTerms() {
        waitFor(() -> view("btn_confirm_privacy").getVisibility() == View.VISIBLE);
        for (String term : new String[]{"I agree to the Terms of Service", "I agree to the Privacy Policy"}) {
            // Each term row is clicked and the looper drained before the next, so one tick is
            // handled before the next click.
            row(view("global_rv_checkbox"), term).performClick();
            idle();
        }
        tap("btn_confirm_privacy");
        return waitUntilClosed();
    }

    /**
     * The row of the list that shows that text, once the list is laid out tall enough for all.
     */
    public static View row(RecyclerView list, String text) {
        // The list is laid out first so its rows exist as child views; only rows that fit in the
        // 10000-pixel height are searched.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (containsText(row, text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Lays the list out tall enough to hold every row.
     */
    public static void layOut(RecyclerView list) {
        // Exact specs of 600 by 10000 pixels; the tall height lets the layout manager bind every
        // row of a short list at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 10000);
    }

    private static boolean containsText(View view, String text) {
        // Matches the whole text exactly, not a part of it, searching nested groups depth first.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (containsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String loggedInUid() {
        return SdkManager.getInstance().getUid();
    }

    /**
     * Installs the game's login callback, which notes in heard what the game hears: "cancel" and
     * "login " + uid. Returns heard.
     */
    public static List<String> recordLogins(List<String> heard) {
        // Replaces the login callback held in InternalCache; failures and privacy refusals are
        // ignored, so heard records only cancels and successes.
        InternalCache.getInstance().setLoginCallback(new IGlobalSdkAPICallback.ILoginCallback() {
            public void onDisagreePrivacy() {
            }

            public void onLoginCancel() {
                heard.add("cancel");
            }

            public void onLoginFail(int code, String message, String detail) {
            }

            public void onLoginSuccess(String username, String userId, String token) {
                heard.add("login " + userId);
            }
        });
        return heard;
    }

    // --- Pay ---

    /**
     * Shows the screen that this activity started (the game's activity for the pay's screens).
     */
    public static ScreenDriver nextScreen(Activity from) {
        // Polls because the screen may be started after a server reply; taking it from the queue
        // means the next call sees the following activity.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return new ScreenDriver().show(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Plays the age screen that a pay opened from the game's activity: slides to the age,
     * confirms it and lets the verification page redirect.
     */
    public static ScreenDriver payAge(Activity game, int age) throws IOException {
        ScreenDriver screen = nextScreen(game);
        // Sets the seek bar's value directly instead of dragging it.
        screen.<AgeSeekBarView>view("global_age_seekbar").setCurrentValue(age);
        screen.tap("btn_confirm");
        tapDialog("global_alert_positive");
        screen.nextBrowser().followPageRedirect();
        return screen;
    }

    // --- user center and web activities ---

    /**
     * Opens the user center as the game does (the logged-in user's, or the logged-out one).
     */
    public static ScreenDriver userCenter(Activity game) {
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda
        // reads.
        boolean[] opened = {false};
        GlobalSDKUIPlatform.getInstance().openUserCenterBySdkView(game, new IGlobalSdkAPICallback.IOpenUserCenterCallback() {
            @Override
            public void onOpenSuccess() {
                opened[0] = true;
            }

            @Override
            public void onOpenFail() {
                // Throwing inside the callback fails the test on whichever thread calls it.
                throw new AssertionError("the user center did not open");
            }
        });
        waitFor(() -> opened[0]);
        // Once onOpenSuccess has fired, the user center is taken to be the next activity the game
        // started.
        return new ScreenDriver().show(shadowOf(game).getNextStartedActivity());
    }

    /**
     * The texts shown on the screen, in order, with all items of its scrolling lists.
     */
    public List<String> texts() {
        // A LinkedHashSet keeps the order in which texts are first seen and drops repeats, so a
        // row seen before and after scrolling is listed once.
        Set<String> texts = new LinkedHashSet<>();
        View root = layoutPass();
        collectTexts(root, texts);
        // The lists are found once from the first pass; each position is scrolled to and laid out
        // so recycled rows bind their new items before being read.
        for (RecyclerView list : lists(root, new ArrayList<>())) {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                layoutPass();
                collectTexts(list, texts);
            }
        }
        return new ArrayList<>(texts);
    }

    /**
     * Measures and lays out the screen, as a frame of the display does.
     */
    private View layoutPass() {
        View root = activity.getWindow().getDecorView();
        // Remeasures at the decor view's current size, so the screen keeps its size while changed
        // views, such as scrolled rows, are laid out again.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        return root;
    }

    private static List<RecyclerView> lists(View view, List<RecyclerView> found) {
        // A visible RecyclerView is collected without searching inside it; a hidden one is still
        // descended into as a ViewGroup.
        if (view instanceof RecyclerView && view.getVisibility() == View.VISIBLE) {
            found.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static void collectTexts(View view, Set<String> texts) {
        // A hidden view hides its whole subtree, so nothing under it is collected; empty texts are
        // skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Taps what shows the text (the clickable row or button that holds it, scrolled to); with a
     * second text, the action of the row that shows the first.
     */
    public ScreenDriver tapText(String... text) {
        View root = layoutPass();
        // Searches the laid-out screen first, and only if the text is not there scrolls the lists
        // row by row.
        View view = find(root, text[0]);
        for (RecyclerView list : lists(root, new ArrayList<>())) {
            // The view == null test stops the scrolling once the text is found, leaving that row
            // in place for the click.
            for (int i = 0; view == null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                layoutPass();
                view = find(list, text[0]);
            }
        }
        if (view == null) {
            throw new AssertionError("no " + text[0] + " in " + texts());
        }
        if (text.length > 1) {
            // With a second text, the search moves to the found label's parent, so the action must
            // sit in the same group; for ("Bind phone", "Bind") the Bind button beside that label
            // is chosen.
            view = find((View) view.getParent(), text[1]);
        }
        // Climbs from the text to its first clickable ancestor, so tapping a label clicks the row
        // or button that holds it.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        idle();
        return this;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public String string(String name) {
        // Resolves a string resource by name, so flows can match screen text in the current
        // locale.
        return ResourceUtils.getString(activity, name);
    }
}
