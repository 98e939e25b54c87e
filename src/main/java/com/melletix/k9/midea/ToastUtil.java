package com.melletix.k9.midea;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages of the mail screens.
 */
public class ToastUtil {
    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
