package com.branoro.commonui.event;

/**
 * A meeting was added to the user's schedule.
 */
public class MeetingAddEvent {
}
