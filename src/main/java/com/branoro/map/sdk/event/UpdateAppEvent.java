package com.branoro.map.sdk.event;

/**
 * Asks the main screen to check for a new app version.
 */
public class UpdateAppEvent {
}
