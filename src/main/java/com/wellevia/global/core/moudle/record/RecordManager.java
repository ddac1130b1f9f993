package com.wellevia.global.core.moudle.record;

import java.util.Map;

/**
 * Age agreement and age verification events, logged like the login events.
 */
public class RecordManager {
    private static final RecordManager sInstance = new RecordManager();

    public static RecordManager getInstance() {
        return sInstance;
    }

    private void record(String event, String value) {
        LoginRecordManager.getInstance().recordEvent(event, value);
    }

    /**
     * The country and its age-gate type chosen on the agreement screen.
     */
    public void save(String countryCode, String type) {
        record("ageAgreementCountry", countryCode + " " + type);
    }

    public void recordAgeAuthenticityWebViewOpen(String optionalOperation) {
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
        record("agreementInitView", countryCode + " " + ageGateType);
    }

    public void recordCountrySelectorClick() {
        record("agreementCountrySelectorClick", null);
    }

    public void recordConfirm(String countryCode, String ageGateType, String age) {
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
        record("deepLinkEvent", eventName + " " + params);
    }

    public void trackDeepLinkEvent(String eventName, Map<String, String> params) {
        record("trackDeepLinkEvent", eventName + " " + params);
    }

    /**
     * A link the deep link component holds: its name and its JSON data.
     */
    public void recordDeepLink(String name, String data) {
        record("deepLink", name + " " + data);
    }

    public void trackDeepLink(String name, String data) {
        record("trackDeepLink", name + " " + data);
    }
}
