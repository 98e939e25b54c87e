package com.melletix.k9.helper;

import android.content.Context;
import android.text.format.Formatter;

/** A byte count as the mail screens show it (e.g. "1.5 kB"), in the device's language. */
public class SizeFormatter {
    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}
