package com.branoro.events;

/**
 * Posted when the organization sync is over, so screens can drop the sync loading and reload.
 */
public class HideSyncLoadingEvent {
}
