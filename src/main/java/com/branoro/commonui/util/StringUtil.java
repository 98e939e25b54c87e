package com.branoro.commonui.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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

    /**
     * The text with every occurrence of the keyword (any case) in the given colour.
     */
    public static CharSequence setKeywordColor(Context context, CharSequence text, String keyword, int colorRes) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) {
            return span;
        }
        String lower = text.toString().toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        int color = ContextCompat.getColor(context, colorRes);
        for (int at = lower.indexOf(key); at >= 0; at = lower.indexOf(key, at + key.length())) {
            span.setSpan(new ForegroundColorSpan(color), at, at + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** The text URL-encoded as UTF-8 (how the schedule server stores free text); "" for null. */
    public static String utf8(String text) {
        if (text == null) {
            return "";
        }
        try {
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    /** The text of utf8(text); a text that is not URL-encoded comes back as it is. */
    public static String decodeUtf8(String text) {
        if (text == null) {
            return "";
        }
        try {
            return java.net.URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** The text cut to at most length characters; null stays null. */
    public static String sub(String text, int length) {
        return text == null || text.length() <= length ? text : text.substring(0, length);
    }

    /** An amount with two decimals, e.g. 3.5 as "3.50". */
    public static String formatDecimal(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
