package com.branoro.events;

/**
 * Asks the Me screen to redraw the user's extended info from its cache.
 */
public class RefreshExtInfoEvent {
}
