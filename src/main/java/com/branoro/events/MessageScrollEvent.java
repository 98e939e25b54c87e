package com.branoro.events;

/**
 * Asks the open chat's list to show its newest message.
 */
public class MessageScrollEvent {
}
