package com.branoro.im.sdk.events;

/**
 * The user left a group.
 */
public class TeamQuitEvent {
}
