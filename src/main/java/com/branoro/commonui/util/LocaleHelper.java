package com.branoro.commonui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the user picked for the app ("en", "zh", "ja" ...), kept in the preferences and
 * applied to the resources of the application and of each screen (BaseActivity applies it when
 * a screen is created, so a restarted screen shows its texts in the new language).
 */
public class LocaleHelper {
    private static final String PREFS = "locale_helper";
    private static final String KEY_LANGUAGE = "language";

    /**
     * The picked language, or the system's language when none was picked.
     */
    public static String getLanguage(Context context) {
        return prefs(context).getString(KEY_LANGUAGE, Locale.getDefault().getLanguage());
    }

    /**
     * Keeps the language and applies it to the given context and to the application.
     */
    public static void setLocale(Context context, String language) {
        prefs(context).edit().putString(KEY_LANGUAGE, language).apply();
        Locale locale = new Locale(language);
        apply(context.getResources(), locale);
        Context app = context.getApplicationContext();
        if (app != null && app != context) {
            apply(app.getResources(), locale);
        }
    }

    /** A screen's base context (attachBaseContext) with the picked language applied. */
    public static Context onAttach(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(getLanguage(context)));
        return context.createConfigurationContext(config);
    }

    private static void apply(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        if (locale.equals(config.locale)) {
            return;
        }
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
