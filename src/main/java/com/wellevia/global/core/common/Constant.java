package com.wellevia.global.core.common;

import android.content.Context;

import com.wellevia.global.base.update.config.UpdateConfigManager;

/**
 * The SDK's channel and pay settings (wellevia_sdk.properties): the pay type, the store channel
 * flags, web pay and the platform channel.
 */
public class Constant {

    private static String setting(String key) {
        return UpdateConfigManager.getInstance().get(key, "");
    }

    private static boolean isOn(String key) {
        return Boolean.parseBoolean(setting(key));
    }

    private static int number(String key) {
        try {
            return Integer.parseInt(setting(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 0 pays through the store, 1 through the alternative store.
     */
    public static int getPayType(Context context) {
        return number("payType");
    }

    public static int getChannelType(Context context) {
        return number("channelType");
    }

    public static boolean isPlatform14Channel(Context context) {
        return isOn("platform14Channel");
    }

    public static boolean isPlatform19Channel(Context context) {
        return isOn("platform19Channel");
    }

    public static boolean isHonorPay(Context context) {
        return isOn("honorPay");
    }

    public static boolean isHuaweiPay(Context context) {
        return isOn("huaweiPay");
    }

    public static boolean isFlexionPay(Context context) {
        return isOn("flexionPay");
    }

    public static boolean isXsollaPay(Context context) {
        return isOn("xsollaPay");
    }

    public static boolean isSamsungPay(Context context) {
        return isOn("samsungPay");
    }

    public static boolean isRuStorePay(Context context) {
        return isOn("ruStorePay");
    }

    public static boolean isTapTapPay(Context context) {
        return isOn("tapTapPay");
    }

    /**
     * Every purchase goes to the web-only pay page.
     */
    public static boolean isWebOnlyPay(Context context) {
        return isOn("webOnlyPay");
    }

    /**
     * The web pay pages take the iwplay query instead of the global one.
     */
    public static boolean isIwPlay() {
        return isOn("iwPlay");
    }

    /**
     * The order's answer may ask for the user's age before the pay.
     */
    public static boolean isCheckPayAge() {
        return isOn("checkPayAge");
    }

    public static boolean isNewGuestEnabled() {
        return isOn("newGuestEnabled");
    }
}
