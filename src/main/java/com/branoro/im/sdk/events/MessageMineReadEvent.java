package com.branoro.im.sdk.events;

/**
 * Posted when the user read messages on another device.
 */
public class MessageMineReadEvent {
}
