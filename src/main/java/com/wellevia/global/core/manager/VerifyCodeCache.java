/*
 * Stamps each send with SystemClock.elapsedRealtime in a static map keyed by verify type and
 * account, and measures the 60 s wait against that stamp. Both methods are synchronized on the
 * class, so every screen shares one map, which lasts as long as the process.
 */
package com.wellevia.global.core.manager;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * When a verification code was last sent to each account, so the 60 s wait before the next one
 * goes on when the screen is opened again.
 */
public class VerifyCodeCache {
    private static final long WAIT_MS = 60000L;
    private static final Map<String, Long> sSendTimes = new HashMap<>();

    public static synchronized void saveSendTime(int verifyType, String account) {
        sSendTimes.put(verifyType + ":" + account, SystemClock.elapsedRealtime());
    }

    /**
     * Milliseconds left of the wait; 0 or less when a code may be sent.
     */
    public static synchronized long getRemainingTime(int verifyType, String account) {
        Long sent = sSendTimes.get(verifyType + ":" + account);
        // If the code was sent at uptime 100000 and this is asked at 130000, the result is 60000 -
        // 30000 = 30000 ms left; a key never saved gives 0.
        return sent == null ? 0 : WAIT_MS - (SystemClock.elapsedRealtime() - sent);
    }
}
