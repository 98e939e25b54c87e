package com.branoro.push.events;

/**
 * Posted on EventBus with the outcome of the Xiaomi push registration.
 */
public class MiRegisterEvent {
    private final boolean success;

    public MiRegisterEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
