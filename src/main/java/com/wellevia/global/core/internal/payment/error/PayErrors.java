/*
 * Builds the failure that a pay reports to the game. Each factory fixes the SdkError code and text
 * for one failing stage and keeps the store's or server's error as a cause string. The cause shows
 * only in toString, for logs, while the game reads the public code and message of PayErrorInfo.
 * getErrorInfo works apart from these: it keeps a store's own code but replaces its text with the
 * localized pay failure hint.
 */
package com.wellevia.global.core.internal.payment.error;

import android.content.Context;

import com.wellevia.gateway.core.bean.GwSdkError;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.core.ErrorCode;

/**
 * The pay errors the game hears (ErrorCode.SdkError codes), each with what caused it.
 */
public class PayErrors {

    /**
     * A code and its text.
     */
    public static class PayErrorInfo {
        public final int code;
        public final String message;

        PayErrorInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * The error for the game, and the store's or server's error behind it.
     */
    public static class PayFailResult {
        public final PayErrorInfo error;
        private final String cause;

        PayFailResult(ErrorCode.SdkError error, String cause) {
            // The SdkError's code and message are copied into a new PayErrorInfo, so the game gets
            // the same pair that the enum holds.
            this.error = new PayErrorInfo(error.code, error.message);
            this.cause = cause;
        }

        @Override
        public String toString() {
            // For example, a server refusal with code 500 and message denied prints the SdkError's
            // code and text followed by (500 denied); a null cause adds nothing.
            return error.code + " " + error.message + (cause == null ? "" : " (" + cause + ")");
        }
    }

    /**
     * What the user is shown for a store error: its code with the pay failure text.
     */
    public static PayErrorInfo getErrorInfo(Context context, int code) {
        return new PayErrorInfo(code, ResourceUtils.getString(context, "global_pay_error_hint"));
    }

    public static PayFailResult fromConsumeError(GwSdkError error) {
        // String.valueOf turns a null store error into the cause text null instead of throwing.
        return new PayFailResult(ErrorCode.SdkError.PAY_PRE_CONSUME_FAILED, String.valueOf(error));
    }

    public static PayFailResult fromQueryError(GwSdkError error) {
        return new PayFailResult(ErrorCode.SdkError.PAY_QUERY_PRODUCT_FAILED, String.valueOf(error));
    }

    public static PayFailResult fromPayError(GwSdkError error) {
        return new PayFailResult(ErrorCode.SdkError.PAY_CHANNEL_PURCHASE_FAILED, String.valueOf(error));
    }

    public static PayFailResult fromSdkError(ErrorCode.SdkError error) {
        return new PayFailResult(error, null);
    }

    /**
     * The account server refused the order.
     */
    public static PayFailResult fromServerError(int code, String message) {
        return new PayFailResult(ErrorCode.SdkError.PAY_CREATE_ORDER_SERVER_FAILED, code + " " + message);
    }

    public static PayFailResult productNotFound() {
        return new PayFailResult(ErrorCode.SdkError.PAY_QUERY_PRODUCT_EMPTY, null);
    }

    /**
     * The account server could not be reached for the order.
     */
    public static PayFailResult requestError() {
        return new PayFailResult(ErrorCode.SdkError.PAY_CREATE_ORDER_NETWORK_FAILED, null);
    }
}
