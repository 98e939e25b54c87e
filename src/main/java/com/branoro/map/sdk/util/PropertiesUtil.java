package com.branoro.map.sdk.util;

import android.content.Context;

/**
 * Key/value messages read from a raw resource in properties format (UTF-8). A resource that
 * cannot be read gives an empty table, so every lookup falls back to its default.
 */
public class PropertiesUtil extends com.drarezo.http.util.PropertiesUtil {

    public static PropertiesUtil readProperties(Context context, int rawId) {
        PropertiesUtil util = new PropertiesUtil();
        try {
            util.load(context.getResources().openRawResource(rawId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return util;
    }
}
