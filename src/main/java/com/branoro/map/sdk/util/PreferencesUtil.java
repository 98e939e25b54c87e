package com.branoro.map.sdk.util;

import android.content.Context;

/**
 * Key/value strings that H5 modules keep, in the SharedPreferences named after the package.
 */
public class PreferencesUtil {

    public static void setValue(Context context, String key, String value) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getValue(Context context, String key) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, null);
    }
}
