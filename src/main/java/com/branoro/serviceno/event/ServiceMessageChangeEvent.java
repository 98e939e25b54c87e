package com.branoro.serviceno.event;

/**
 * Posted when the messages of a service number changed.
 */
public class ServiceMessageChangeEvent {
}
