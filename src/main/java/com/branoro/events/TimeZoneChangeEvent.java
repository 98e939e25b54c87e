package com.branoro.events;

/**
 * Posted when the device's time zone changed, so shown times are formatted again.
 */
public class TimeZoneChangeEvent {
}
