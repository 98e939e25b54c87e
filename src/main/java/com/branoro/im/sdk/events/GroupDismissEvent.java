package com.branoro.im.sdk.events;

/**
 * A group chat was dismissed by its owner.
 */
public class GroupDismissEvent {
}
