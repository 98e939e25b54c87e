package com.branoro.events;

/**
 * Posted when messages were marked read in the app.
 */
public class MessageSetReadEvent {
}
