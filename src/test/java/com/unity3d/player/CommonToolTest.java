/*
 * Robolectric tests of CommonTool's device queries, emulator checks, installed-app lookup and
 * launches of the store page and the settings page. Before each test, setUp hands the Robolectric
 * application to CommonTool, because its static methods read that context. Each test sets up
 * shadows such as memory info or installed packages before calling CommonTool. It then reads the
 * started intents back from the application's or the activity's shadow.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonToolTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new application, so the static context is set again before
        // every test.
        CommonTool.setContext(app);
    }

    @Test
    public void deviceInfoComesFromTheSystem() {
        assertEquals(Build.MODEL, CommonTool.getModel());
        assertEquals(Build.BRAND, CommonTool.etBrand());
        assertEquals(Build.MANUFACTURER, CommonTool.getManufacturer());
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 8 GiB in bytes is 8589934592, and getTotalRAM must report 8192, that is 8589934592 /
        // 1024 / 1024 megabytes.
        info.totalMem = 8L * 1024 * 1024 * 1024;
        // getTotalRAM takes its figure from the ActivityManager's memory info, so the shadow's
        // value is the one it sees.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(8192, CommonTool.getTotalRAM());
        assertTrue(CommonTool.getCpuCount() > 0);
        // The model, not the index of the "processor : 0" line that starts the file.
        assertFalse(CommonTool.getCpuName().matches("\\d+"));
        // No /system/bin/cat off a device: the failed read gives 0.
        assertEquals(0, CommonTool.getMaxCpuFreq());
    }

    @Test
    public void noEmulatorFilesMeansNoEmulator() {
        assertFalse(CommonTool.IsLDSimulator());
        assertFalse(CommonTool.IsTencentSimulator());
    }

    @Test
    public void installedAppsAreFoundByExactName() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.example.store";
        shadowOf(app.getPackageManager()).installPackage(store);
        assertTrue(CommonTool.isInstalledApp("com.example.store"));
        // The lookup is case-sensitive: "com.example.Store" differs from the installed
        // "com.example.store" only by one capital letter, and it is not found.
        assertFalse(CommonTool.isInstalledApp("com.example.Store"));
    }

    @Test
    public void launchAppDetailOpensTheStorePage() {
        CommonTool.launchAppDetail("market://details?id=com.example", "com.example.store");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example", intent.getDataString());
        assertEquals("com.example.store", intent.getPackage());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An empty URI or an empty package starts nothing, so the queue is empty once the first
        // intent has been taken.
        CommonTool.launchAppDetail("", "com.example.store");
        CommonTool.launchAppDetail("market://details?id=com.example", "");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void jumpAppSettingOpensThisAppsDetails() {
        // The game's activity gives CommonTool its context when it starts.
        P5XUnityPlayerActivity activity = Robolectric.setupActivity(P5XUnityPlayerActivity.class);
        // The intent is read from the activity's shadow, not the application's, because the
        // activity replaced the context that setUp gave when it started.
        new CommonTool().JumpAppSetting();
        assertEquals("package:" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
