package com.branoro.im.sdk.events;

/**
 * Messages of a session were read by the other side.
 */
public class MessageHasReadEvent {
}
