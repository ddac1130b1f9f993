/*
 * Switches a view between usable and a half-transparent state that ignores clicks.
 */
package com.wellevia.global.core.utils;

import android.content.Context;
import android.view.View;

public class ViewStateUtils {

    /**
     * Enables or disables a view; a disabled one is dimmed and takes no clicks.
     */
    public static void setViewEnabled(Context context, View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setClickable(enabled);
        // Calling with true brings a view that an earlier call dimmed back to full opacity.
        view.setAlpha(enabled ? 1f : 0.5f);
    }
}
