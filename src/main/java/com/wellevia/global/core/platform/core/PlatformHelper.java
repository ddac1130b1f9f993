/*
 * Lets code outside the SDK's screens open them.
 */
package com.wellevia.global.core.platform.core;

import android.content.Context;

import com.wellevia.global.core.ui.ActivityPhone;
import com.wellevia.global.core.ui.FragmentAccountBind;

/**
 * Opens the SDK's account screens for callers outside them.
 */
public class PlatformHelper {

    /**
     * The bind screen of the logged-in user.
     */
    public static void bindPlatform(Context context) {
        // Starts the bind list in ActivityPhone with null arguments; ActivityLogin.getIntent adds
        // FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
        context.startActivity(ActivityPhone.getIntent(context, FragmentAccountBind.class, null));
    }
}
