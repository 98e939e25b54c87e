package com.branoro.commonui.event;

/**
 * Posted when a session's messages were read in the chat screen, so the chat list recounts unread messages.
 */
public class SessionUpdateReadEvent {
}
