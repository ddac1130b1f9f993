/*
 * Holds two independent helpers: a foreground check that looks up this process in the
 * ActivityManager's running-process list, and a comparison of dotted version strings.
 */
package com.wellevia.global.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

public class AppUtil {
    /**
     * 判断应用是否处于前台
     */
    public static boolean isAppInForeground(Context context) {
        boolean inForeground = false;
        int myPid = Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        // Stops at the first entry whose pid is ours. The result is true only if that entry's
        // importance is exactly IMPORTANCE_FOREGROUND, and false if no entry matches.
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.pid == myPid) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    inForeground = true;
                }
                break;
            }
        }
        return inForeground;
    }

    /**
     * Returns 1 when ver2 is later and -1 when ver1 is later. An empty ver1 returns 1 before ver2
     * is checked, so two empty strings also give 1.
     */
    public static int compareVersion(String ver1, String ver2) {
        if (TextUtils.isEmpty(ver1)) {
            return 1;
        } else if (TextUtils.isEmpty(ver2)) {
            return -1;
        }
        if (ver1.equals(ver2)) {
            return 0;
        }

        int result = 0;
        String[] versionArr1 = ver1.split("\\.");
        String[] versionArr2 = ver2.split("\\.");
        int maxVersionLen = (versionArr1.length > versionArr2.length) ? versionArr1.length : versionArr2.length;

        for (int i = 0; i < maxVersionLen; i++) {
            // When one side runs out of parts with all earlier parts equal, the longer version
            // counts as later. For example, "1.2" against "1.2.1" returns 1.
            if (versionArr1.length == i) {
                result = 1;
                break;
            } else if (versionArr2.length == i) {
                result = -1;
                break;
            } else {
                // Compares each part as an integer, so "1.10" against "1.9" gives 9 - 10 < 0 and
                // returns -1. A non-numeric part throws NumberFormatException.
                int diff = Integer.parseInt(versionArr2[i]) - Integer.parseInt(versionArr1[i]);
                if (diff != 0) {
                    result = diff < 0 ? -1 : 1;
                    break;
                }
            }
        }
        return result;
    }
}
