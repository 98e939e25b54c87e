package com.branoro.commonui.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Times of operations: startRecording marks the start of a named operation of a class,
 * endRecording gives the milliseconds since then.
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

    /** The time (milliseconds) in the pattern of SimpleDateFormat, in the device's locale and zone. */
    public static String formatMessageTime(long time, String pattern) {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(new java.util.Date(time));
    }
}
