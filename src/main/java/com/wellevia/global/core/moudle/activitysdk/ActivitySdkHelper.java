/*
 * Static shortcuts for other SDK code: one tells BindActionProcessor that a pending bind
 * succeeded, and the other has OpenCenterActionProcessor close the activity page after an account
 * switch.
 */
package com.wellevia.global.core.moudle.activitysdk;

import com.wellevia.global.core.moudle.activitysdk.processor.BindActionProcessor;
import com.wellevia.global.core.moudle.activitysdk.processor.OpenCenterActionProcessor;

public class ActivitySdkHelper {
    public static void notifyBindSuccess() {
        BindActionProcessor.notifyPendingSuccess();
    }


    public static void closeAfterAccountSwitch() {
        OpenCenterActionProcessor.closeActivityPage();
    }
}
