package com.melletix.k9.midea;

import android.app.Activity;
import android.os.Build;

/**
 * Gives a screen's status bar its colour where the system lets an app set it (Android 5 on).
 */
public class StatusBarCompat {
    public static void compat(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(statusColor);
        }
    }
}
