package com.branoro.events;

/**
 * The total of unread messages changed: the message tab badge shows it.
 */
public class RefreshHomeUnreadEvent {
    private final int count;

    public RefreshHomeUnreadEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
