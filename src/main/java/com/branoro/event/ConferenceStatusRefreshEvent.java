package com.branoro.event;

/**
 * The state of a video conference shown in the chat changed.
 */
public class ConferenceStatusRefreshEvent {
}
