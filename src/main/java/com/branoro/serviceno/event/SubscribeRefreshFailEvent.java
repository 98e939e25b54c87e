package com.branoro.serviceno.event;

/**
 * Posted on EventBus when the list of subscribed service accounts could not be fetched; the stored
 * list stays as it was.
 */
public class SubscribeRefreshFailEvent {
}
