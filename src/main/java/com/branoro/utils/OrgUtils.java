package com.branoro.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Organization display helpers.
 */
public class OrgUtils {

    /**
     * The Chinese name under a Chinese locale, else the English name; each falls back to the other
     * when empty.
     */
    public static String getShowName(Context context, String cn, String en) {
        Locale locale = context.getResources().getConfiguration().locale;
        boolean chinese = locale != null && Locale.CHINESE.getLanguage().equals(locale.getLanguage());
        if (chinese) {
            return TextUtils.isEmpty(cn) ? en : cn;
        }
        return TextUtils.isEmpty(en) ? cn : en;
    }
}
