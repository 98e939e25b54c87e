package com.branoro.mideacountlysdk;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Messages that could not be sent, kept in memory until the next send retries them. Holds at most
 * MAX_MESSAGES; beyond that the oldest are dropped.
 */
public class CountlyStore {
    static final int MAX_MESSAGES = 100;
    private static final LinkedList<String> messages = new LinkedList<>();

    private CountlyStore() {
    }

    static synchronized void add(String msg) {
        messages.addLast(msg);
        while (messages.size() > MAX_MESSAGES) {
            messages.removeFirst();
        }
    }

    /** Returns the stored messages, oldest first, and empties the store. */
    static synchronized List<String> takeAll() {
        List<String> all = new ArrayList<>(messages);
        messages.clear();
        return all;
    }
}
