package com.branoro.events;

/**
 * Posted when the received-message mode of a group changed.
 */
public class RecModeChangeEvent {
}
