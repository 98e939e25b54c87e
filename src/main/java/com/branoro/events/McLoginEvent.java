package com.branoro.events;

/**
 * Posted sticky when the login to the app's servers has finished, successfully or not.
 */
public class McLoginEvent {
    private final boolean success;

    public McLoginEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
