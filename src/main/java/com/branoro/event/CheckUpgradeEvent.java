package com.branoro.event;

/**
 * Posted sticky when the app upgrade check is over (no new version, failure or dialog cancelled).
 */
public class CheckUpgradeEvent {
}
