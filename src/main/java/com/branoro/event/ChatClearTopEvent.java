package com.branoro.event;

/**
 * Asks the open chat to clear its pinned (top) notice.
 */
public class ChatClearTopEvent {
}
