package com.branoro.im.sdk.utils;

import android.text.TextUtils;

/**
 * Small array helpers of the SDK.
 */
public class ArrayUtils {

    /** True when array (may be null) holds value. */
    public static boolean contain(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String item : array) {
            if (TextUtils.equals(item, value)) {
                return true;
            }
        }
        return false;
    }
}
