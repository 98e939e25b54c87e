package com.drarezo.http.util;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Key/value messages read from a properties file in assets (UTF-8). A missing file gives an empty
 * table, so every lookup falls back to its default.
 */
public class PropertiesUtil {
    private final Properties properties = new Properties();

    public static PropertiesUtil readProperties(Context context, String assetName) {
        PropertiesUtil util = new PropertiesUtil();
        try {
            util.load(context.getAssets().open(assetName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return util;
    }

    /** Reads the table from the stream (UTF-8) and closes it; an unreadable one leaves the table empty. */
    protected void load(InputStream stream) {
        try (InputStream in = stream) {
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getString(String key, String defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        return properties.getProperty(key, defaultValue);
    }
}
