package com.wellevia.global.core.moudle.activitysdk;

import com.wellevia.global.core.moudle.activitysdk.processor.BindActionProcessor;
import com.wellevia.global.core.moudle.activitysdk.processor.OpenCenterActionProcessor;

public class ActivitySdkHelper {
    public static void checkActivitySdk() {
        BindActionProcessor.notifyPendingSuccess();
    }


    public static void checkProcessorSdk() {
        OpenCenterActionProcessor.notifySuccessPending();
    }
}
