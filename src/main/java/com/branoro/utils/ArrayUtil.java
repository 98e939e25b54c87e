package com.branoro.utils;

/**
 * Small array helpers.
 */
public class ArrayUtil {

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
