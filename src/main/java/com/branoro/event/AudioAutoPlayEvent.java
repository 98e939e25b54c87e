package com.branoro.event;

/**
 * Asks the open chat to play the next voice message.
 */
public class AudioAutoPlayEvent {
}
