package com.branoro.events;

/**
 * The count of new messages below the visible part of the chat changed.
 */
public class NewMsgCountEvent {
}
