package com.branoro.commonui.event;

/**
 * The user's finance token (WToken), answering a WTokenStartEvent.
 */
public class WTokenEvent {
    private final String token;

    public WTokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
