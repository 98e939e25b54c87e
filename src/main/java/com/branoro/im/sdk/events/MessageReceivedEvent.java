package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TidInfo;

import java.util.List;

/**
 * Posted when a batch of messages (msg / offMsg) was stored, with the sessions they belong to.
 */
public class MessageReceivedEvent {
    private final List<IMMessage> messages;
    private final TidInfo tidInfo;

    public MessageReceivedEvent(List<IMMessage> messages, TidInfo tidInfo) {
        this.messages = messages;
        this.tidInfo = tidInfo;
    }

    public List<IMMessage> getMessages() {
        return messages;
    }

    public TidInfo getTidInfo() {
        return tidInfo;
    }
}
