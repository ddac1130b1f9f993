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
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wellevia.global.base.ApplicationHolder;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.ui.view.AgeSeekBarView;
import com.wellevia.stub.SdkServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the user on the SDK's screens under Robolectric: opens a screen as the SDK does, types,
 * taps and waits for the server's answers. Used by the tests and by the README's start.
 */
public class ScreenDriver {
    public Activity activity;
    private static int sRuns;

    /**
     * Starts the stand-in server where the SDK's settings point. The SDK's static state outlives
     * a test while Robolectric's clock starts again with each, so the clock is moved on past the
     * earlier tests' times.
     */
    public static SdkServer startServer() {
        ShadowSystemClock.advanceBy(Duration.ofHours(++sRuns));
        ApplicationHolder.setContext(RuntimeEnvironment.getApplication());
        return SdkServer.start(Uri.parse(UpdateConfigManager.getInstance().getServerUrl()).getPort());
    }

    /**
     * Opens the screen in the given container activity, as the SDK starts its screens.
     */
    public ScreenDriver open(Class<? extends Activity> container, Class<? extends Fragment> screen, Bundle args) {
        Intent intent;
        try {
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
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return this;
    }

    public <T extends View> T view(String name) {
        return activity.findViewById(ResourceUtils.getViewId(activity, name));
    }

    public String text(String name) {
        return this.<TextView>view(name).getText().toString();
    }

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
        idle();
        return this;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread until the condition holds (the server answers on another thread).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /**
     * Logs in with a phone number from the phone login screen: next, get the code, read it as
     * the user would, log in.
     */
    public static ScreenDriver phoneLogin(SdkServer server, String phone) {
        Bundle args = new Bundle();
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

    private ScreenDriver enterCode(SdkServer server, String phone) {
        String account = text("global_phone_login_cc") + " " + phone;
        type("global_edit_phone_lppm", phone).tap("global_btn_next");
        waitFor(() -> view("global_btn_get_vc") != null);
        tap("global_btn_get_vc");
        waitFor(() -> server.codeFor(account) != null && !view("global_btn_get_vc").isEnabled());
        return type("global_edit_verify_code", server.codeFor(account)).tap("global_btn_vc_login");
    }

    private ScreenDriver waitUntilClosed() {
        waitFor(() -> activity.isFinishing());
        return this;
    }

    /**
     * Opens the logged-in user's age verification, gives a typed age, confirms it and lets the
     * verification page redirect; the status screen then shows the outcome.
     */
    public static ScreenDriver ageVerify(String age) throws IOException {
        ScreenDriver screen = new ScreenDriver().open(ActivityPrivacyPolicy.class, FragmentUserAgeAuthenticity.class, null);
        waitFor(() -> screen.view("btn_age_auth_verify").getVisibility() == View.VISIBLE);
        screen.tap("btn_age_auth_verify");
        screen.type("global_age_edit", age).tap("btn_confirm");
        tapDialog("global_alert_positive");
        ScreenDriver browser = screen.nextBrowser();
        browser.followPageRedirect();
        if (!browser.activity.isFinishing()) {
            throw new AssertionError("the verification page stayed open");
        }
        return screen;
    }

    /**
     * Taps a button of the dialog on top.
     */
    public static void tapDialog(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceUtils.getViewId(dialog.getContext(), name)).performClick();
        idle();
    }

    /**
     * Opens the in-app browser that this screen started.
     */
    public ScreenDriver nextBrowser() {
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
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher redirect = Pattern.compile("url=([^\"]+)\"").matcher(page);
        if (!redirect.find()) {
            throw new AssertionError("no redirect in " + page);
        }
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect.group(1));
        idle();
    }

    public static String loggedInUid() {
        return SdkManager.getInstance().getUid();
    }

    // --- Pay ---

    /**
     * Shows the screen that this activity started (the game's activity for the pay's screens).
     */
    public static ScreenDriver nextScreen(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return new ScreenDriver().show(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Plays the age screen that a pay opened from the game's activity: slides to the age,
     * confirms it and lets the verification page redirect.
     */
    public static ScreenDriver payAge(Activity game, int age) throws IOException {
        ScreenDriver screen = nextScreen(game);
        screen.<AgeSeekBarView>view("global_age_seekbar").setCurrentValue(age);
        screen.tap("btn_confirm");
        tapDialog("global_alert_positive");
        screen.nextBrowser().followPageRedirect();
        return screen;
    }
}
