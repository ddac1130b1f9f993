// Stand-in for the Samsung in-app purchase library (not served by the package registries); see
// helper/IapHelper.
package com.samsung.android.sdk.iap.lib.vo;

/**
 * The outcome of a call: code 0 is success, the others are HelperDefine's error codes.
 */
public class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }
}
