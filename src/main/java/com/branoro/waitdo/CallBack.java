/*
 * A single-method listener for results of type T, which the request methods here call with a
 * string or null.
 */
package com.branoro.waitdo;

public interface CallBack<T> {
    void callBack(T resultData);
}
