package com.branoro.events;

/**
 * Carries the new head photo URL of the current user.
 */
public class RefreshHeadInfoEvent {
    private final String url;

    public RefreshHeadInfoEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
