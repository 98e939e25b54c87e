package com.branoro.im.sdk.events;

/**
 * A group was created.
 */
public class TeamCreatedEvent {
}
