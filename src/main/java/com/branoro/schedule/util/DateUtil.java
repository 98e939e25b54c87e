package com.branoro.schedule.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the schedule screens show them: "yyyy-MM-dd HH:mm".
 */
public class DateUtil {
    public static final String PATTERN = "yyyy-MM-dd HH:mm";

    /** The date of a "yyyy-MM-dd HH:mm" text, or null when it does not parse. */
    public static Date getDate(String text) {
        return getDate(text, PATTERN);
    }

    public static Date getDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static String getTime(Date date) {
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(date);
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
