package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMMessage;

/**
 * The read status of a sent message changed (its readers, IMMessage.getReadIds).
 */
public class MessageReadStatusChangeEvent {
    private final IMMessage message;

    public MessageReadStatusChangeEvent(IMMessage message) {
        this.message = message;
    }

    public IMMessage getMessage() {
        return message;
    }
}
