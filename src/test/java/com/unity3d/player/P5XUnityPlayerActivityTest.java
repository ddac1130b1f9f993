/*
 * Robolectric tests of the game activity's startup and host hooks: sizing the player view against
 * the real display, the resize and size-change reports, choosing Vulkan from a device list in
 * external files, routing the back press, and jumping to app settings. System.out is swapped for a
 * buffer around each test so that printed engine messages can be asserted. Display sizes and files
 * are set before the activity is built, because it reads them while starting.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.provider.Settings;
import android.view.Display;
import android.widget.FrameLayout;

import com.wellevia.global.bridge.manager.InternalCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class P5XUnityPlayerActivityTest {
    /**
     * JUnit makes a new test instance for each test, so every test starts with an empty buffer.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void captureOut() {
        stdout = System.out;
        // Autoflush is on, so every println is already in the buffer when the test asserts on it.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreOut() {
        // Restored after each test, so later tests and the runner print to the console again.
        System.setOut(stdout);
    }

    private static void setRealSize(int width, int height) {
        // Both real dimensions are set on the default display before launch, and the player sizing
        // reads them from there.
        Display display = ShadowDisplay.getDefaultDisplay();
        shadowOf(display).setRealWidth(width);
        shadowOf(display).setRealHeight(height);
    }

    private static FrameLayout.LayoutParams playerParams(P5XUnityPlayerActivity activity) {
        return (FrameLayout.LayoutParams) activity.mUnityPlayer.getLayoutParams();
    }

    /**
     * The activity reads this file while starting, so it must be written before the activity is
     * built.
     */
    private static void writeVulkanDevices(String json) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "OuterPackage");
        // The result of mkdirs is ignored; if the directory already exists the call just returns
        // false.
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, "VulkanDevices"))) {
            writer.write(json);
        }
    }

    @Test
    public void launchLetterboxesThePlayerAndTellsTheGame() {
        setRealSize(3000, 1000);
        List<int[]> resizes = new ArrayList<>();
        // Registered before launch so the resize made during start is caught; only the last entry
        // is compared.
        InternalCache.getInstance().setOnUnityPlayerResize((w, h) -> resizes.add(new int[]{w, h}));

        P5XUnityPlayerActivity activity = Robolectric.setupActivity(P5XUnityPlayerActivity.class);
        ShadowLooper.idleMainLooper();

        // 3000 / 1000 is wider than 2.444, so the width is cut to 1000 * 2.444.
        assertEquals(2444, playerParams(activity).width);
        // The height keeps the full 1000, because only the width is cut.
        assertEquals(1000, playerParams(activity).height);
        // The size change reaches the game as this printed message, which the swapped System.out
        // captures.
        assertTrue(out.toString().contains("UnitySendMessage: MainGameObject.OnDisplaySizeChanged(\"\")"));
        assertSame(activity, InternalCache.getInstance().getActivity());
        assertSame(activity, UnityPlayer.currentActivity);
        int[] size = activity.GetRealDisplaySize();
        assertEquals(size[0], resizes.get(resizes.size() - 1)[0]);
        assertEquals(size[1], resizes.get(resizes.size() - 1)[1]);
        // Cleared so the hook does not outlive this test and collect resizes from later ones.
        InternalCache.getInstance().setOnUnityPlayerResize(null);
    }

    @Test
    public void narrowScreenCutsTheHeight() {
        setRealSize(1000, 1000);
        P5XUnityPlayerActivity activity = Robolectric.setupActivity(P5XUnityPlayerActivity.class);
        // 1000 / 1000 = 1 is narrower than 1.333, so the width stays 1000 and the height becomes
        // floor(1000 / 1.333) = 750.
        assertEquals(1000, playerParams(activity).width);
        assertEquals((int) Math.floor(1000 / 1.333), playerParams(activity).height);
    }

    @Test
    public void landscapeConfigurationChangeResizesAgain() {
        setRealSize(1000, 1000);
        ActivityController<P5XUnityPlayerActivity> controller =
                Robolectric.buildActivity(P5XUnityPlayerActivity.class).setup();
        // The new size is set after launch, so only the configuration change can produce 2000 by
        // 1000.
        setRealSize(2000, 1000);
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The qualifiers are switched as well, so the resources seen after the change are the
        // landscape ones.
        RuntimeEnvironment.setQualifiers("land");
        controller.configurationChange(config);
        // Idling runs any work the change queued before the layout params are read.
        ShadowLooper.idleMainLooper();
        // 2000 / 1000 = 2.0 lies between 1.333 and 2.444, so neither side is cut.
        assertEquals(2000, playerParams(controller.get()).width);
        assertEquals(1000, playerParams(controller.get()).height);
    }

    @Test
    public void vulkanIsChosenFromTheDownloadedDeviceList() throws IOException {
        // The list maps a model name to true, and keying it with Build.MODEL makes the current
        // device match.
        writeVulkanDevices("{\"" + android.os.Build.MODEL + "\": true}");
        P5XUnityPlayerActivity activity = Robolectric.setupActivity(P5XUnityPlayerActivity.class);
        // The choice is written back into the intent's "unity" extra, which the player prints as
        // its command line.
        assertEquals("-force-vulkan", activity.getIntent().getStringExtra("unity"));
        assertTrue(out.toString().contains("UnityPlayer: command line \"-force-vulkan\""));
    }

    @Test
    public void badDeviceListKeepsTheCommandLine() throws IOException {
        // Malformed JSON must leave the existing "-logFile" extra unchanged instead of failing the
        // start.
        writeVulkanDevices("{not json");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P5XUnityPlayerActivity.class)
                .putExtra("unity", "-logFile");
        P5XUnityPlayerActivity activity =
                Robolectric.buildActivity(P5XUnityPlayerActivity.class, intent).setup().get();
        assertEquals("-logFile", activity.getIntent().getStringExtra("unity"));
    }

    @Test
    public void backPressGoesToTheBridgeWhenSet() {
        P5XUnityPlayerActivity activity = Robolectric.setupActivity(P5XUnityPlayerActivity.class);
        int[] presses = {0};
        // While this handler is set it takes the press and the activity keeps running; once it is
        // cleared, the default back behaviour finishes the activity.
        InternalCache.getInstance().setOnBackPressed(() -> presses[0]++);
        activity.onBackPressed();
        // Cleared before the asserts, so a failing assert cannot leave the handler set for later
        // tests.
        InternalCache.getInstance().setOnBackPressed(null);
        assertEquals(1, presses[0]);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void jumpAppSettingOpensThisAppsDetails() {
        P5XUnityPlayerActivity activity = Robolectric.setupActivity(P5XUnityPlayerActivity.class);
        activity.JumpAppSetting();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data URI is "package:" followed by this app's package name, which points the
        // settings screen at this app.
        assertEquals("package:" + activity.getPackageName(), intent.getData().toString());
    }
}
