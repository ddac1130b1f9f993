/*
 * Reads a context's locale, makes a context whose resources resolve in another locale, and turns a
 * locale into a language tag. wrapContext sets a single-locale list, so getLocale on the returned
 * context answers the locale it was given.
 */
package com.wellevia.global.core.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The language the SDK's texts are shown in: the context's own.
 */
public class LocaleUtil {

    public static Locale getLocale(Context context) {
        // The first entry of the configuration's locale list is the user's most preferred locale.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * A context whose resources are in that locale.
     */
    public static Context wrapContext(Context context, Locale locale) {
        // The configuration is copied so the caller's context keeps its own locale; only the new
        // context sees the change.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * The locale as a language tag, e.g. "en-US".
     */
    public static String toLocaleTag(Locale locale) {
        // For example, Locale.CHINA gives "zh-CN".
        return locale.toLanguageTag();
    }
}
