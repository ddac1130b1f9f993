/*
 * Starts the account switch through the SDK UI, then closes the activity page.
 */
package com.wellevia.global.core.moudle.activitysdk.processor;

import android.content.Context;

import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.GlobalSDKUIPlatform;
import com.wellevia.global.core.moudle.activitysdk.ActivitySdkManager;
import com.wellevia.global.core.web.callback.ResultCallBack;

import java.lang.reflect.Type;

public class SwitchActionProcessor extends BaseActionProcessor<Object> {
    @Override
    protected void handleAction(Context context, Object o, ResultCallBack receivedCallback) {
        GlobalSDKUIPlatform.getInstance().uiSwitchAccount(context);
        // Nothing is sent through receivedCallback; the page is closed right after the switch
        // starts, so it gets no reply.
        LogUtils.log(getTag() + "processAction, onResult call success to js");
        ActivitySdkManager.closeActivitySdk();
    }

    @Override
    protected String getTag() {
        return "---SwitchActionProcessor---";
    }

    @Override
    protected Type getDataType() {
        return null;
    }
}
