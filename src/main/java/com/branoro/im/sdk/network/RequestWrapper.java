package com.branoro.im.sdk.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The latest replies of the main channel by sq (pushes, sq 0, are not kept), for requests that wait
 * for their reply (none is built yet); only the last MAX replies are kept.
 */
public class RequestWrapper {
    private static final int MAX = 100;
    private static final Map<Integer, IMResponse> RESPONSES = new LinkedHashMap<Integer, IMResponse>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, IMResponse> eldest) {
            return size() > MAX;
        }
    };

    public static void addResponse(int sq, IMResponse response) {
        if (sq == 0) {
            return;
        }
        synchronized (RESPONSES) {
            RESPONSES.put(sq, response);
        }
    }
}
