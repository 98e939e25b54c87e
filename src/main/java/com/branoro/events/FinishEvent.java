package com.branoro.events;

/**
 * Asks the search screens to close.
 */
public class FinishEvent {
}
