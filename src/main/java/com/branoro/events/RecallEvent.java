package com.branoro.events;

/**
 * A message was recalled by its sender.
 */
public class RecallEvent {
}
