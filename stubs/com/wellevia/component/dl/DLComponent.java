// Stand-in for the deep link component the SDK reads stored link data from (not part of this
// project): the data it holds for a key, kept in the app's SharedPreferences file
// "wellevia_dl_component". The service that fills it (links reported by an attribution service)
// is not here, so it holds only what was put in that file.
package com.wellevia.component.dl;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellevia.global.base.ApplicationHolder;

public final class DLComponent {
    private static final String FILE = "wellevia_dl_component";

    private DLComponent() {
    }

    /** The data stored under the key, or null. */
    public static String getData(String key, boolean consume) {
        if (ApplicationHolder.getContext() == null) {
            return null;
        }
        SharedPreferences preferences = ApplicationHolder.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }
}
