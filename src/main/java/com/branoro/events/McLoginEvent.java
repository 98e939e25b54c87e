package com.branoro.events;

/**
 * Posted sticky when a login to the app's servers (IM or MAM) has succeeded (ConnectApplication);
 * removed again at logout.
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
