package com.branoro.events;

/**
 * An invitation to a video conference arrived.
 */
public class VideoConferenceReceiveEvent {
}
