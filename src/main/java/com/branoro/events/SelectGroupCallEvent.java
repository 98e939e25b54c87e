package com.branoro.events;

/**
 * Members were picked for a group call.
 */
public class SelectGroupCallEvent {
}
