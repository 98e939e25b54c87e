package com.branoro.events;

/**
 * The open web pages load again (their data changed on the native side).
 */
public class RefreshWebEvent {
}
