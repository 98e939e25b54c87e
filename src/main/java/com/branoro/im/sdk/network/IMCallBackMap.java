package com.branoro.im.sdk.network;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Callbacks waiting for the reply of a request, by the request's sq; each is taken once.
 */
public class IMCallBackMap {
    private static final ConcurrentHashMap<Integer, IMCallBack<?>> CALLBACKS = new ConcurrentHashMap<>();

    public static void put(int sq, IMCallBack<?> callBack) {
        CALLBACKS.put(sq, callBack);
    }

    /** Removes and returns the callback waiting for sq, or null. */
    @SuppressWarnings("unchecked")
    public static <T> IMCallBack<T> pop(int sq) {
        return (IMCallBack<T>) CALLBACKS.remove(sq);
    }
}
