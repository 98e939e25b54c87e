package com.branoro.events;

/**
 * Posted when the chat sessions were deleted (e.g. clearing chat history).
 */
public class SessionClearEvent {
}
