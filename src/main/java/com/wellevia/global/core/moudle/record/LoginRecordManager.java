/*
 * Login, binding, store and user-center events all funnel into recordEvent, which writes one debug
 * log line per event. The singleton holds no state.
 */
package com.wellevia.global.core.moudle.record;

import com.wellevia.global.base.utils.LogUtils;

/**
 * Login and account events. No analytics service is reachable here: each event is logged with
 * its value.
 */
public class LoginRecordManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final LoginRecordManager sInstance = new LoginRecordManager();

    public static LoginRecordManager getInstance() {
        return sInstance;
    }

    public void recordEvent(String event, String value) {
        // recordEvent("loginCancel", null) logs "record loginCancel", and ("loginFail", "401 bad")
        // logs "record loginFail 401 bad".
        LogUtils.d("record " + event + (value == null ? "" : " " + value));
    }

    public void recordPhoneLoginViewOpen() {
        recordEvent("phoneLoginViewOpen", null);
    }

    public void recordPhoneBindViewOpen() {
        recordEvent("phoneBindViewOpen", null);
    }

    public void recordPhoneLoginClickSend() {
        recordEvent("phoneLoginClickSend", null);
    }

    public void recordPhoneBindClickSend() {
        recordEvent("phoneBindClickSend", null);
    }

    public void recordPhoneLoginClickSure() {
        recordEvent("phoneLoginClickSure", null);
    }

    public void recordPhoneBindClickSure() {
        recordEvent("phoneBindClickSure", null);
    }

    public void recordPhoneLoginClickArea() {
        recordEvent("phoneLoginClickArea", null);
    }

    public void recordPhoneBindClickArea() {
        recordEvent("phoneBindClickArea", null);
    }

    // --- the game's login callback (LoginCallbackDecorator) ---

    public void recordLoginSuccess() {
        recordEvent("loginSuccess", null);
    }

    public void recordLoginCancel() {
        recordEvent("loginCancel", null);
    }

    public void recordLoginFail(String code, String message) {
        // The code and message are joined by a space. A null one prints as "null", so the value
        // passed on is never null.
        recordEvent("loginFail", code + " " + message);
    }

    // --- Store channel events (channel name first) ---

    public void recordOrder(String channel, String purchaseId, String orderId) {
        // PurchaseCallback passes the store's purchase id and then the gateway order id, so
        // orderId here holds the gateway's order.
        recordEvent("channelOrder", channel + " " + purchaseId + " " + orderId);
    }

    public void recordFailure(String channel, String productId, String code) {
        // code is a single string, which PurchaseCallback builds from the store's error code and
        // text.
        recordEvent("channelFailure", channel + " " + productId + " " + code);
    }

    public void recordConsume(String channel, String productId, String orderId, String gatewayOrderId, String result, String message) {
        // Six fields in a fixed order, separated by spaces. A null field prints as "null" and an
        // empty one leaves two spaces together, so each field stays in its position.
        recordEvent("channelConsume", channel + " " + productId + " " + orderId + " " + gatewayOrderId + " " + result + " " + message);
    }

    public void recordPurchase(String channel, String productId, String orderId, String result, String message) {
        recordEvent("channelPurchase", channel + " " + productId + " " + orderId + " " + result + " " + message);
    }

    // --- user center ---

    public void recordUserCenterShow() {
        recordEvent("userCenterShow", null);
    }

    public void recordBindAccountClick() {
        recordEvent("userCenterBindAccountClick", null);
    }

    public void recordDeviceManagerClick() {
        recordEvent("userCenterDeviceManagerClick", null);
    }

    public void recordHelpClick() {
        recordEvent("userCenterHelpClick", null);
    }

    public void recordNewGuestClick() {
        recordEvent("userCenterNewGuestClick", null);
    }

    public void recordLegalClick() {
        recordEvent("userCenterLegalClick", null);
    }

    public void recordOtherSettingsClick() {
        recordEvent("userCenterOtherSettingsClick", null);
    }

    public void recordSwitchAccountClick() {
        recordEvent("userCenterSwitchAccountClick", null);
    }

    public void recordGuestDeleteClick(String uid, String deviceId) {
        // The uid and the device id, in that order, as one space-separated value.
        recordEvent("userCenterGuestDeleteClick", uid + " " + deviceId);
    }

    public void recordPwdSettingClick(String uid) {
        recordEvent("userCenterPwdSettingClick", uid);
    }
}
