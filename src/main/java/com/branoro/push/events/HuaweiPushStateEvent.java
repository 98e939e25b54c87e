package com.branoro.push.events;

/**
 * Posted on EventBus when Huawei push was switched on or off for this app.
 */
public class HuaweiPushStateEvent {
    private final boolean pushState;

    public HuaweiPushStateEvent(boolean pushState) {
        this.pushState = pushState;
    }

    public boolean isPushState() {
        return pushState;
    }
}
