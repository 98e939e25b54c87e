package com.branoro.im.sdk.events;

/**
 * A message recall notice: body is the notice's JSON ({"mids": [...]}), timestamp its time in ms.
 */
public class MessageRecallEvent {
    private final String body;
    private final long timestamp;

    public MessageRecallEvent(String body, long timestamp) {
        this.body = body;
        this.timestamp = timestamp;
    }

    public String getBody() {
        return body;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
