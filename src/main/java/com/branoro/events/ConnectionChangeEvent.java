package com.branoro.events;

/**
 * The network connection came or went.
 */
public class ConnectionChangeEvent {
}
