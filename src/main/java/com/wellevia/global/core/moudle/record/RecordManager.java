package com.wellevia.global.core.moudle.record;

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

    // --- user center: a new guest account ---

    public void recordShowCreateGuest(String type, String uid) {
        record("createGuestShow", type + " " + uid);
    }

    public void recordCancelCreateGuest(String type, String uid) {
        record("createGuestCancel", type + " " + uid);
    }

    public void recordClickCreateGuest(String type, String uid, String result) {
        record("createGuestClick", type + " " + uid + " " + result);
    }
}
