/*
 * Each method reads one setting by its key from the UpdateConfigManager singleton, so the answers
 * follow whatever values that manager holds at call time. The Context parameters are accepted but
 * never read. getPayType and getChannelType return ints and the rest return booleans.
 */
package com.wellevia.global.core.common;

import android.content.Context;

import com.wellevia.global.base.update.config.UpdateConfigManager;

/**
 * The SDK's channel and pay settings (wellevia_sdk.properties): the pay type, the store channel
 * flags, web pay and the platform channel.
 */
public class Constant {

    /**
     * 0 pays through the store, 1 through the alternative store.
     */
    public static int getPayType(Context context) {
        // Any value other than 0 or 1 is passed on unchanged, and the caller decides what it
        // means.
        return UpdateConfigManager.getInstance().getInt("payType");
    }

    public static int getChannelType(Context context) {
        return UpdateConfigManager.getInstance().getInt("channelType");
    }

    /**
     * The channel flags 14 and 19 use separate keys, so both can be true at once.
     */
    public static boolean isPlatform14Channel(Context context) {
        return UpdateConfigManager.getInstance().getBoolean("platform14Channel");
    }

    public static boolean isPlatform19Channel(Context context) {
        return UpdateConfigManager.getInstance().getBoolean("platform19Channel");
    }

    /**
     * Each store pay flag below has its own key, so several can be on together; which one a caller
     * acts on is its own choice.
     */
    public static boolean isHonorPay(Context context) {
        return UpdateConfigManager.getInstance().getBoolean("honorPay");
    }

    public static boolean isHuaweiPay(Context context) {
        return UpdateConfigManager.getInstance().getBoolean("huaweiPay");
    }

    public static boolean isFlexionPay(Context context) {
        return UpdateConfigManager.getInstance().getBoolean("flexionPay");
    }

    public static boolean isXsollaPay(Context context) {
        return UpdateConfigManager.getInstance().getBoolean("xsollaPay");
    }

    public static boolean isSamsungPay(Context context) {
        return UpdateConfigManager.getInstance().getBoolean("samsungPay");
    }

    public static boolean isRuStorePay(Context context) {
        return UpdateConfigManager.getInstance().getBoolean("ruStorePay");
    }

    public static boolean isTapTapPay(Context context) {
        return UpdateConfigManager.getInstance().getBoolean("tapTapPay");
    }

    /**
     * Every purchase goes to the web-only pay page.
     */
    public static boolean isWebOnlyPay(Context context) {
        return UpdateConfigManager.getInstance().getBoolean("webOnlyPay");
    }

    /**
     * The web pay pages take the iwplay query instead of the global one.
     */
    public static boolean isIwPlay() {
        // Unlike the methods above, this one takes no Context, so it can be called where no
        // Context is at hand.
        return UpdateConfigManager.getInstance().getBoolean("iwPlay");
    }

    /**
     * The order's answer may ask for the user's age before the pay.
     */
    public static boolean isCheckPayAge() {
        return UpdateConfigManager.getInstance().getBoolean("checkPayAge");
    }

    public static boolean isNewGuestEnabled() {
        return UpdateConfigManager.getInstance().getBoolean("newGuestEnabled");
    }
}
