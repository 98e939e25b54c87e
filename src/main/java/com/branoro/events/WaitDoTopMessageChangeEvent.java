package com.branoro.events;

/**
 * Posted when the pinned to-do messages changed.
 */
public class WaitDoTopMessageChangeEvent {
}
