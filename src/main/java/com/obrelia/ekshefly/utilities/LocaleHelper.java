/*
 * Language flows through one preference key. onAttach reads it, falling back to the device
 * language or a given default, and passes it to setLocale, which writes it back and updates the
 * context's resources; getLanguage only reads.
 */
package com.obrelia.ekshefly.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Keeps the chosen language in the default preferences and applies it to a context's resources.
 */
public class LocaleHelper {
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    public static Context onAttach(Context context) {
        // On first launch nothing is stored, so the device language, e.g. "ar", is used and then
        // saved by setLocale.
        return setLocale(context, getPersistedData(context, Locale.getDefault().getLanguage()));
    }

    public static Context onAttach(Context context, String defaultLanguage) {
        return setLocale(context, getPersistedData(context, defaultLanguage));
    }

    public static String getLanguage(Context context) {
        return getPersistedData(context, Locale.getDefault().getLanguage());
    }

    public static Context setLocale(Context context, String language) {
        persist(context, language);

        Locale locale = new Locale(language);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Layout direction follows the locale, so "ar" turns layouts right to left.
        configuration.setLayoutDirection(locale);
        // Changes the configuration of this context's own Resources in place and returns the same
        // context.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    private static String getPersistedData(Context context, String defaultLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(SELECTED_LANGUAGE, defaultLanguage);
    }

    private static void persist(Context context, String language) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(SELECTED_LANGUAGE, language);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
}
