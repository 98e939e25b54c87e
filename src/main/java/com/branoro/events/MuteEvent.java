package com.branoro.events;

/**
 * Posted when a session's do-not-disturb setting changed.
 */
public class MuteEvent {
}
