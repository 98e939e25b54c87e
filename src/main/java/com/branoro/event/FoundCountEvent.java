package com.branoro.event;

/**
 * Posted sticky with the number of new items of the found tab, for its badge.
 */
public class FoundCountEvent {
    private final int count;

    public FoundCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
