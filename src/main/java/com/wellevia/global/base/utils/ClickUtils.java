package com.wellevia.global.base.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class ClickUtils {
    private static final long FAST_CLICK_MS = 1000;
    private static final Map<String, Long> sLastClicks = new HashMap<>();

    /**
     * True when the same key was clicked less than a second ago; such a click should be ignored.
     */
    public static synchronized boolean isFastClick(String key) {
        long now = SystemClock.elapsedRealtime();
        Long last = sLastClicks.get(key);
        sLastClicks.put(key, now);
        return last != null && now - last < FAST_CLICK_MS;
    }

    private static final java.util.LinkedList<Long> sMultiClicks = new java.util.LinkedList<>();

    /**
     * True on the count-th click within windowMs (the clicks are then counted anew).
     */
    public static synchronized boolean isMultiClick(int count, long windowMs) {
        long now = SystemClock.elapsedRealtime();
        sMultiClicks.add(now);
        while (now - sMultiClicks.getFirst() > windowMs) {
            sMultiClicks.removeFirst();
        }
        if (sMultiClicks.size() >= count) {
            sMultiClicks.clear();
            return true;
        }
        return false;
    }
}
