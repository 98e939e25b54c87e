package com.branoro.events;

/**
 * Posted when a session left an aid (folded) entry of the chat list.
 */
public class AidSessionRemoveEvent {
}
