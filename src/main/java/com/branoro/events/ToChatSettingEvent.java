package com.branoro.events;

/**
 * Asks the open chat to show its settings.
 */
public class ToChatSettingEvent {
}
