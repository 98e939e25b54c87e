package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMMessage;

/**
 * A group audio/video call notice (CREATE, END, INVITE ...) that arrived online.
 */
public class AVChatGroupNoticeEvent {
    private final IMMessage message;

    public AVChatGroupNoticeEvent(IMMessage message) {
        this.message = message;
    }

    public IMMessage getMessage() {
        return message;
    }
}
