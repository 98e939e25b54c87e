package com.branoro.events;

/**
 * A message row of the chat was changed and is to be drawn again.
 */
public class ChatItemViewEvent {
}
