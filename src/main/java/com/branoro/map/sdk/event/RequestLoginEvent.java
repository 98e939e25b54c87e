package com.branoro.map.sdk.event;

/**
 * The session cannot be renewed automatically; the user has to log in again.
 */
public class RequestLoginEvent {
}
