package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMMessage;

/**
 * A message of the user was sent.
 */
public class MessageSentEvent {
    private final IMMessage message;

    public MessageSentEvent(IMMessage message) {
        this.message = message;
    }

    public IMMessage getMessage() {
        return message;
    }
}
