package com.branoro.im.sdk.events;

/**
 * The read status of a sent message changed.
 */
public class MessageReadStatusChangeEvent {
}
