package com.branoro.im.sdk.events;

/**
 * Posted when a team's info (name, members ...) changed.
 */
public class TeamInfoChangeEvent {
}
