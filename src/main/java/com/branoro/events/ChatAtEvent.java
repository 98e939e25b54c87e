package com.branoro.events;

/**
 * The open chat is asked to insert an @-mention.
 */
public class ChatAtEvent {
}
