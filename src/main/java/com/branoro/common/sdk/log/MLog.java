package com.branoro.common.sdk.log;

import android.util.Log;

/**
 * The app's log: a thin layer over android.util.Log with one tag. A message with arguments is
 * formatted with String.format; without arguments it is logged as it is.
 */
public class MLog {
    private static final String TAG = "MLog";
    private static final java.util.Set<String> LOG_STACK_CLASSES = java.util.Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap<String, Boolean>());

    public static void d(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void i(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void w(String msg, Object... args) {
        Log.w(TAG, format(msg, args));
    }

    public static void e(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    /**
     * Names a class that logs through MLog on behalf of its callers (a log wrapper such as FileLog).
     */
    public static void addLogStackClass(Class<?> clazz) {
        LOG_STACK_CLASSES.add(clazz.getName());
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (Exception e) {
            return msg;
        }
    }
}
