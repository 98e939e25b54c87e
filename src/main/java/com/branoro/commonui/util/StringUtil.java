package com.branoro.commonui.util;

import android.text.TextUtils;

import java.util.Locale;

public class StringUtil {

    /**
     * The index letter of a name for an A-Z index bar: its first character in upper case when
     * that is a letter A-Z, otherwise "#".
     */
    public static String getLetter(String text) {
        if (TextUtils.isEmpty(text)) {
            return "#";
        }
        String first = text.substring(0, 1).toUpperCase(Locale.US);
        char c = first.charAt(0);
        return c >= 'A' && c <= 'Z' ? first : "#";
    }
}
