package com.branoro.commonui.event;

/**
 * Asks for the user's finance token (WToken); the answer comes as a WTokenEvent.
 */
public class WTokenStartEvent {
}
