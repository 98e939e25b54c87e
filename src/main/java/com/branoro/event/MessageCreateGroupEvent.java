package com.branoro.event;

/**
 * Asks the message tab to start creating a group chat.
 */
public class MessageCreateGroupEvent {
}
