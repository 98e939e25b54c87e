package com.branoro.utils;

/**
 * Small array helpers.
 */
public class ArrayUtil {

    /** The elements joined with commas, e.g. a,b,c (for a column list). */
    public static String toString(String[] array) {
        return android.text.TextUtils.join(",", array);
    }

    /** True when array holds an element equal to value (null-safe). */
    public static <T> boolean contain(T[] array, T value) {
        if (array == null) {
            return false;
        }
        for (T item : array) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
