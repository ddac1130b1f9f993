/*
 * Uses ActivityLogin's hosting unchanged; getIntent only names this class, so its screens start as
 * their own activity.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The SDK's phone and account settings screens.
 */
public class ActivityPhone extends ActivityLogin {

    public static Intent getIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        return getIntent(context, ActivityPhone.class, fragmentClass, bundle);
    }
}
