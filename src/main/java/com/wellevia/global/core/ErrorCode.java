package com.wellevia.global.core;

/**
 * [SDK Error Code Specification]
 *
 * Format rule:
 * Six digits starting with 7. The first four digits identify the module
 * (see the section comments below), the last two digits are the sequence
 * within the module.
 *
 * Example:
 * 733002 means sequence 02 under module 7330.
 */
public class ErrorCode {

    public static class ReservedCodes {

        /**
         * Five digits, outside the 7xxxxx scheme, so it cannot collide with an SdkError code.
         */
        public static final int RESERVED_CODE = 20001;

        public ReservedCodes() {
        }
    }

    // ==================== SDK API call error code ====================
    public enum SdkError {
        // Common errors module 7000
        COMMON_UNKNOWN(700001, "Unknown error."),
        COMMON_PARAM_ERROR(700002, "Invalid parameter."),
        COMMON_CONTEXT_INVALID(700003, "Invalid context."),
        COMMON_NETWORK_ERROR(700004, "Network error."),

        // Init errors module 7100
        INIT_NOT_INITIALIZED(710001, "SDK is not initialized."),

        // Account errors module 7200
        ACCOUNT_NOT_LOGGED_IN(720001, "User is not logged in."),
        LOGIN_THIRD_AUTH_CANCEL(720002, "Third-party authentication cancelled."),
        LOGIN_THIRD_AUTH_FAIL(720003, "Third-party authentication failed."),
        ACCOUNT_USER_HAS_BOUND(720004, "The current account is already linked to this platform."),

        // Pay precheck/launch errors module 7300
        PAY_INVALID_PARAM(730001, "Invalid payment parameter."),
        PAY_IN_PROGRESS(730002, "Payment is already in progress."),

        // Pay preprocessing errors module 7320
        PAY_PRE_CONSUME_FAILED(732001, "Failed to process pending purchase."),

        // Pay query product errors module 7330
        PAY_QUERY_PRODUCT_FAILED(733001, "Failed to query product details."),
        PAY_QUERY_PRODUCT_EMPTY(733002, "Product details are empty."),

        // Pay create order errors module 7340
        PAY_CREATE_ORDER_NETWORK_FAILED(734001, "Failed to create order due to network error."),
        PAY_CREATE_ORDER_SERVER_FAILED(734002, "Failed to create order on server."),

        // Pay channel errors module 7350
        PAY_CHANNEL_SDK_NOT_READY(735002, "Payment channel SDK is not ready."),
        PAY_CHANNEL_LAUNCH_FAILED(735003, "Failed to launch payment channel."),

        // Pay channel purchase errors module 7360
        PAY_CHANNEL_PURCHASE_FAILED(736001, "Payment channel purchase failed."),
        PAY_CHANNEL_CONSUME_FAILED(736004, "Payment channel consume failed."),

        // Pay confirm order errors module 7370
        PAY_CONFIRM_ORDER_FAILED(737001, "Failed to confirm order."),

        // Pay user action errors module 7380
        PAY_USER_CANCEL(738001, "User cancelled payment."),

        // Permission errors module 7600
        PERMISSION_CAMERA_DENIED(760001, "Camera permission denied."),

        // PGS errors module 7900
        PGS_DEPENDENCY_MISSING(790001, "PGS dependency is missing."),
        PGS_NOT_LOGGED_IN(790002, "PGS is not logged in."),
        PGS_INVALID_PARAM(790003, "Invalid PGS parameter."),
        PGS_EMPTY_RESULT(790004, "PGS returned an empty result."),
        PGS_UNSUPPORTED_ANDROID_VERSION(790005, "PGS requires Android 7.0 or later."),
        /**
         * 790099 is module 7900, sequence 99, which is used here for the module's catch-all error.
         */
        PGS_UNKNOWN(790099, "Unknown PGS error.");

        /**
         * Codes must stay unique across the enum; nothing checks this. Sequences need not be
         * contiguous: 735002 has no 735001, and 736001 is followed by 736004.
         */
        public final int code;
        public final String message;

        SdkError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Logs show the code and text. name() still returns the constant name, so callers matching
         * on names are unaffected.
         */
        @Override
        public String toString() {
            return "SdkError{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

}
