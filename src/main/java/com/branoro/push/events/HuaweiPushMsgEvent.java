package com.branoro.push.events;

/**
 * Posted on EventBus when a Huawei push message arrived.
 */
public class HuaweiPushMsgEvent {
    private final String content;

    public HuaweiPushMsgEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
