/*
 * A thin layer over LoginRecordManager.recordEvent. Each method picks a fixed event name and packs
 * its arguments into one space-separated value, so these events share the login log format. The
 * helpers record and recordValues do the packing, and nothing is stored.
 */
package com.wellevia.global.core.moudle.record;

import java.util.Map;

/**
 * Age agreement and age verification events, logged like the login events.
 */
public class RecordManager {
    /**
     * An eager singleton, like LoginRecordManager's.
     */
    private static final RecordManager sInstance = new RecordManager();

    public static RecordManager getInstance() {
        return sInstance;
    }

    private void record(String event, String value) {
        // Delegates instead of logging itself, so both managers write identical lines.
        LoginRecordManager.getInstance().recordEvent(event, value);
    }

    /**
     * The country and its age-gate type chosen on the agreement screen.
     */
    public void save(String countryCode, String type) {
        // save("XX", "kid") logs "record ageAgreementCountry XX kid".
        record("ageAgreementCountry", countryCode + " " + type);
    }

    public void recordAgeAuthenticityWebViewOpen(String optionalOperation) {
        // optionalOperation goes in unchanged, and a null one leaves the event with no value.
        record("ageAuthenticityWebViewOpen", optionalOperation);
    }

    public void recordAgeAuthenticityWebViewClose(String optionalOperation) {
        record("ageAuthenticityWebViewClose", optionalOperation);
    }

    public void recordAgeAuthenticityRedirectClose(String optionalOperation) {
        record("ageAuthenticityRedirectClose", optionalOperation);
    }

    public void recordAgeAuthenticityResult(String result) {
        record("ageAuthenticityResult", result);
    }

    public void recordAgeAuthenticityRetryClick(String optionalOperation) {
        record("ageAuthenticityRetryClick", optionalOperation);
    }

    public void recordAgeAuthenticityFailDialogShow() {
        record("ageAuthenticityFailDialogShow", null);
    }

    public void recordActivatePromptShow() {
        record("activatePromptShow", null);
    }

    public void recordActivatePromptCancelClick() {
        record("activatePromptCancelClick", null);
    }

    public void recordActivatePromptContinueClick(String optionalOperation) {
        record("activatePromptContinueClick", optionalOperation);
    }

    // --- registration agreement (FragmentAgreementRegisterKid, CountrySelectView) and deep links ---

    public void recordInitView(String countryCode, String ageGateType) {
        // Same value layout as save, under its own event name.
        record("agreementInitView", countryCode + " " + ageGateType);
    }

    public void recordCountrySelectorClick() {
        record("agreementCountrySelectorClick", null);
    }

    public void recordConfirm(String countryCode, String ageGateType, String age) {
        // Three fields in the order country, gate type, age; a null one prints as "null".
        record("agreementConfirm", countryCode + " " + ageGateType + " " + age);
    }

    public void recordConfirmAge(String countryCode, String age) {
        record("agreementConfirmAge", countryCode + " " + age);
    }

    public void recordAgeConfirmOk() {
        record("agreementAgeConfirmOk", null);
    }

    public void recordAgeConfirmCancel() {
        record("agreementAgeConfirmCancel", null);
    }

    public void recordKidUpdate() {
        record("agreementKidUpdate", null);
    }

    /**
     * "1" when the age passed, else "0".
     */
    public void recordKidUpdateResult(String result) {
        record("agreementKidUpdateResult", result);
    }

    public void recordAgeGate(String countryCode, String ageGateType) {
        record("agreementAgeGate", countryCode + " " + ageGateType);
    }

    public void recordAgeGateSkip() {
        record("agreementAgeGateSkip", null);
    }

    public void recordAgreementShown() {
        record("agreementShown", null);
    }

    public void recordPrivacyClick() {
        record("agreementPrivacyClick", null);
    }

    public void recordGuardianClose() {
        record("agreementGuardianClose", null);
    }

    public void recordGuardianRedirect() {
        record("agreementGuardianRedirect", null);
    }

    public void recordPageCommitVisible() {
        record("agreementPageCommitVisible", null);
    }

    /**
     * An event link the app was opened with: its event name and query values.
     */
    public void recordDeepLinkEvent(String eventName, Map<String, String> params) {
        // The map prints through its own toString, e.g. "deepLinkEvent x {a=1}", with keys in the
        // map's iteration order. A null map prints "null".
        record("deepLinkEvent", eventName + " " + params);
    }

    public void trackDeepLinkEvent(String eventName, Map<String, String> params) {
        // Same value as recordDeepLinkEvent; only the event name differs.
        record("trackDeepLinkEvent", eventName + " " + params);
    }

    /**
     * A link the deep link component holds: its name and its JSON data.
     */
    public void recordDeepLink(String name, String data) {
        // The name and the JSON text are joined as given, so any spaces inside the JSON also
        // appear in the value.
        record("deepLink", name + " " + data);
    }

    public void trackDeepLink(String name, String data) {
        record("trackDeepLink", name + " " + data);
    }

    // --- Pay events and purchase trackers ---

    private void recordValues(String event, String... values) {
        // String.join writes a null element as "null", so every field keeps its place:
        // recordPayFail("p1", "card", "7", null) gives "payFail p1 card 7 null".
        record(event, String.join(" ", values));
    }

    public void recordPayStart(String productId) {
        // With a single value, the logged value is just the product id.
        recordValues("payStart", productId);
    }

    public void recordPayCancel(String productId, String payType) {
        recordValues("payCancel", productId, payType);
    }

    public void recordPayFinish(String productId, String payType) {
        recordValues("payFinish", productId, payType);
    }

    public void recordPayFail(String productId, String payType, String code, String detail) {
        recordValues("payFail", productId, payType, code, detail);
    }

    public void recordProductQueryEmpty(String productIds, String code, String message) {
        // productIds arrives as one string and is written unchanged.
        recordValues("productQueryEmpty", productIds, code, message);
    }

    public void logFirstPurchase(String uid, String roleId, String serverId) {
        // The uid, role id and server id, in that order, written through the same log line as the
        // other events.
        recordValues("firstPurchase", uid, roleId, serverId);
    }

    public void logFirstPurchaseProduct(String uid, String roleId, String serverId, String productId, String currency) {
        recordValues("firstPurchaseProduct", uid, roleId, serverId, productId, currency);
    }

    public void logAppsFlyerPurchase(String uid, String roleId, String serverId, String productId, String gameOrderId,
                                     String orderId, String amount, String currency) {
        // Eight fields in a fixed order, shared by all four purchase trackers below, which differ
        // only in their event name.
        recordValues("appsFlyerPurchase", uid, roleId, serverId, productId, gameOrderId, orderId, amount, currency);
    }

    public void logFacebookPurchase(String uid, String roleId, String serverId, String productId, String gameOrderId,
                                    String orderId, String amount, String currency) {
        recordValues("facebookPurchase", uid, roleId, serverId, productId, gameOrderId, orderId, amount, currency);
    }

    public void logAdjustPurchase(String uid, String roleId, String serverId, String productId, String gameOrderId,
                                  String orderId, String amount, String currency) {
        recordValues("adjustPurchase", uid, roleId, serverId, productId, gameOrderId, orderId, amount, currency);
    }

    public void logTiktokPurchase(String uid, String roleId, String serverId, String productId, String gameOrderId,
                                  String orderId, String amount, String currency) {
        recordValues("tiktokPurchase", uid, roleId, serverId, productId, gameOrderId, orderId, amount, currency);
    }

    // --- user center: a new guest account ---

    public void recordShowCreateGuest(String type, String uid) {
        // type, then uid. The cancel and click events use the same layout, and click adds the
        // result last.
        record("createGuestShow", type + " " + uid);
    }

    public void recordCancelCreateGuest(String type, String uid) {
        record("createGuestCancel", type + " " + uid);
    }

    public void recordClickCreateGuest(String type, String uid, String result) {
        record("createGuestClick", type + " " + uid + " " + result);
    }
}
