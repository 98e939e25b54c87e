package com.branoro.im.sdk.events;

/**
 * Posted (sticky) when the user's teams were loaded.
 */
public class TeamLoadedEvent {
}
