package com.branoro.event;

/**
 * Posted sticky with the sum of the pending-task counts of all modules, for the apps tab badge.
 */
public class RefreshAppBadgeEvent {
    private final int count;

    public RefreshAppBadgeEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
