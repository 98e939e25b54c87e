package com.branoro.event;

/**
 * Posted when the found apps changed, so the found tab and its badge count them again.
 */
public class RefreshFoundCountEvent {
}
