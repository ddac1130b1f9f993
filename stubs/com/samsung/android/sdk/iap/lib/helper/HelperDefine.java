// Stand-in for the Samsung in-app purchase library (not served by the package registries); see
// helper/IapHelper.
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {
    public static final int ERROR_NONE = 0;
    /** The user closed the payment without paying. */
    public static final int PAYMENT_CANCELED = 1;
    public static final int ITEM_NOT_FOUND = 2;
    public static final int ITEM_NOT_OWNED = 3;

    /**
     * Lacks the library's OPERATION_MODE_TEST_FAILURE mode.
     */
    public enum OperationMode {
        OPERATION_MODE_TEST,
        OPERATION_MODE_PRODUCTION
    }
}
