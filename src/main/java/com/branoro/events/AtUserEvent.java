package com.branoro.events;

/**
 * Someone was picked to be mentioned (@) in the chat being written.
 */
public class AtUserEvent {
}
