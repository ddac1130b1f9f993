/*
 * Reads and writes app settings in one private SharedPreferences file, which is opened on first
 * use and then cached for the process. The typed put methods all go through putValue, which picks
 * the editor call from the value's runtime type. The get methods supply fixed fallbacks when a key
 * is absent.
 */
package com.wellevia.global.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Set;

public class PreferenceUtils {
    private static SharedPreferences preferences;

    /**
     * Only the first call's Context is used to open the file; later calls return the cached
     * instance whatever context they pass.
     */
    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("preference_app_info",
                    Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void putString(Context context, String key, String value) {
        putValue(context, key, value);
    }

    public static String getString(Context context, String key) {
        // A missing key yields the empty string, so callers cannot tell an absent key from a
        // stored empty one.
        return getPreferences(context).getString(key, "");
    }

    public static Set<String> getStringSet(Context context, String key) {
        return getPreferences(context).getStringSet(key, Collections.<String>emptySet());
    }

    public static Long getLong(Context context, String key) {
        // Absent keys read as 0, boxed into a Long.
        return getPreferences(context).getLong(key, 0);
    }

    public static String getStringWithDefault(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void putLong(Context context, String key, Long value) {
        putValue(context, key, value);
    }

    public static void putBoolean(Context context, String key, Boolean value) {
        putValue(context, key, value);
    }

    public static Boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static Boolean getBooleanWithDefault(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putStringSet(Context context, String key, Set<String> values) {
        putValue(context, key, values);
    }

    /**
     * Dispatches on the value's type; a null or an unlisted type matches no branch, so nothing is
     * written and any old value stays.
     */
    private static void putValue(Context context, String key, Object obj) {
        if (obj instanceof String) {
            // Each write opens its own editor and calls apply, which updates memory at once and
            // saves to disk in the background.
            getPreferences(context).edit().putString(key, (String) obj).apply();
        } else if (obj instanceof Integer) {
            getPreferences(context).edit().putInt(key, (Integer) obj).apply();
        } else if (obj instanceof Long) {
            getPreferences(context).edit().putLong(key, (Long) obj).apply();
        } else if (obj instanceof Float) {
            getPreferences(context).edit().putFloat(key, (Float) obj).apply();
        } else if (obj instanceof Boolean) {
            getPreferences(context).edit().putBoolean(key, (Boolean) obj).apply();
        } else if (obj instanceof Set) {
            getPreferences(context).edit().putStringSet(key, (Set) obj).apply();
        }
    }
}
