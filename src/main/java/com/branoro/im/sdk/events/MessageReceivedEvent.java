package com.branoro.im.sdk.events;

/**
 * New messages arrived from the IM server.
 */
public class MessageReceivedEvent {
}
