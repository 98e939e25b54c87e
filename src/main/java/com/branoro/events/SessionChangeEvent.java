package com.branoro.events;

/**
 * Posted when the chat sessions changed, so the message tab reloads its list.
 */
public class SessionChangeEvent {
}
