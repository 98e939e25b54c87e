package com.branoro.events;

/**
 * Posted when the app language changed; MainActivity restarts itself.
 */
public class RefreshLanguageEventMc {
}
