package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMMessage;

/**
 * A message of the user could not be sent (the IM channel is down).
 */
public class MessageSentErrorEvent {
    private final IMMessage message;

    public MessageSentErrorEvent(IMMessage message) {
        this.message = message;
    }

    public IMMessage getMessage() {
        return message;
    }
}
