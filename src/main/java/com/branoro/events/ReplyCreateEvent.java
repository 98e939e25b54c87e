package com.branoro.events;

/**
 * A reply to a message was written.
 */
public class ReplyCreateEvent {
}
