package com.branoro.im.sdk.events;

/**
 * A group's name or details changed.
 */
public class TeamInfoChangeEvent {
}
