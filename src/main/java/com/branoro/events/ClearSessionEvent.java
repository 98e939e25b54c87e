package com.branoro.events;

/**
 * The history of the open chat's session was cleared.
 */
public class ClearSessionEvent {
}
