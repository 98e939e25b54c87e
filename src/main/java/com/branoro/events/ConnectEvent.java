package com.branoro.events;

/**
 * Events of the organisation's lists.
 */
public class ConnectEvent {

    /** A group was deleted: the lists that show groups redraw. */
    public static class GroupDeleteEvent {
    }
}
