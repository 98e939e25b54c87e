package com.branoro.events;

/**
 * Posted when the app theme changed; MainActivity restarts itself.
 */
public class RefreshThemeEventMc {
}
