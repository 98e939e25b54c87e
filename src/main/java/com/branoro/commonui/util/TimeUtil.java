package com.branoro.commonui.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Times of operations: startRecording marks the start of a named operation of a class,
 * endRecording gives the milliseconds since then. Also formats message times (milliseconds) for the chat history.
 */
public class TimeUtil {
    private static final Map<String, Long> starts = new HashMap<>();

    public static synchronized void startRecording(Class<?> owner, String name) {
        starts.put(owner.getName() + "#" + name, System.currentTimeMillis());
    }

    /** Milliseconds since the matching startRecording, or -1 when none was made. */
    public static synchronized long endRecording(Class<?> owner, String name) {
        Long start = starts.remove(owner.getName() + "#" + name);
        return start == null ? -1 : System.currentTimeMillis() - start;
    }

    /** A message's date and time, e.g. 2026-12-16 15:30. */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** A message's year and month (the chat history's headers), e.g. 2026-12. */
    public static String formatDateToYM(long millis) {
        return new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date(millis));
    }

    /** The time (milliseconds) in the pattern of SimpleDateFormat, in the device's locale and zone. */
    public static String formatMessageTime(long time, String pattern) {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(new java.util.Date(time));
    }
}
