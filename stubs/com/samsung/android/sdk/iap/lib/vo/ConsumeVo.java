// Stand-in for the Samsung in-app purchase library (not served by the package registries); see
// helper/IapHelper.
package com.samsung.android.sdk.iap.lib.vo;

/**
 * A consumed purchase; nothing reads its fields here.
 */
public class ConsumeVo {
}
