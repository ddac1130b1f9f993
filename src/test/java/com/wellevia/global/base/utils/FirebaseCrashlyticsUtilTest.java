/*
 * Checks that the Crashlytics helper's static calls print the expected report text to standard
 * output, which each test captures and then restores. recordFrames turns a JSON list of engine
 * stack frames into an exception report with custom keys. log2, setUserId2 and setCustomKeys2 each
 * print one line. Malformed frame text, or null arguments to recordException, must produce no
 * report at all.
 */
package com.wellevia.global.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseCrashlyticsUtilTest {
    /**
     * Holds everything printed during one test; the PrintStream around it flushes on every line,
     * so the text can be read straight after each call.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void captureOut() {
        // Kept so restoreOut can put the real stream back; without that, later tests would keep
        // printing into this test's buffer.
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreOut() {
        System.setOut(stdout);
    }

    @Test
    public void engineFramesReachCrashlytics() {
        Map<String, String> keys = new HashMap<>();
        keys.put("scene", "Battle");
        keys.put("dropped", null);
        // Frame fields are read from "Class", "method", "fileName" and "Line". The null entry and
        // the empty object yield only one UnknownClass.UnknownMethod(Unknown Source) frame between
        // them, and the key whose value is null is left out of the keys.
        FirebaseCrashlyticsUtil.recordFrames("NullReferenceException", "x",
                "[{\"Class\":\"Player\",\"method\":\"Update\",\"fileName\":\"Player.cs\",\"Line\":12},null,{}]", keys);
        String report = out.toString();
        assertTrue(report, report.contains("exception java.lang.Exception: NullReferenceException : x"
                + " at [Player.Update(Player.cs:12), UnknownClass.UnknownMethod(Unknown Source)]"));
        assertTrue(report, report.contains("keys {scene=Battle}"));
    }

    @Test
    public void badFramesReportNothing() {
        FirebaseCrashlyticsUtil.recordFrames("E", "m", "{not a list", null);
        assertEquals("", out.toString());
        // recordException with null arguments returns false instead of throwing.
        assertFalse(FirebaseCrashlyticsUtil.recordException(null, null));
    }

    @Test
    public void logUserAndKeysReachCrashlytics() {
        FirebaseCrashlyticsUtil.log2("loading");
        FirebaseCrashlyticsUtil.setUserId2("1001");
        FirebaseCrashlyticsUtil.setCustomKeys2(null);
        // Line separators are normalised, so the expected text holds on any platform;
        // setCustomKeys2(null) prints an empty map.
        assertEquals("Crashlytics: log loading\nCrashlytics: user 1001\nCrashlytics: keys {}\n",
                out.toString().replace(System.lineSeparator(), "\n"));
    }
}
