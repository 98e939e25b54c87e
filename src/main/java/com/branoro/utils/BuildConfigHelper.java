package com.branoro.utils;

import com.branoro.common.sdk.util.URL;
import com.branoro.connect.BuildConfig;

import java.lang.reflect.Field;

/**
 * Reads optional String fields of the app's BuildConfig by name; a field this build does not
 * define gives "". A *.example URL comes resolved (URL.resolve).
 */
public class BuildConfigHelper {

    public static String string(String key) {
        try {
            Field field = BuildConfig.class.getField(key);
            Object value = field.get(null);
            return value == null ? "" : URL.resolve(value.toString());
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return "";
        }
    }
}
