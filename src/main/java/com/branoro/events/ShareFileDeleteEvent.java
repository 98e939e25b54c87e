package com.branoro.events;

/**
 * A file shared in a team was deleted; the notice's body (JSON text) names it.
 */
public class ShareFileDeleteEvent {
    private final String body;

    public ShareFileDeleteEvent(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
