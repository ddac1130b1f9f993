package com.wellevia.global.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether Google Play services are on the device.
 */
public class GmsUtils {
    private static final String GMS_PACKAGE = "com.google.android.gms";

    public static boolean isGmsAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
