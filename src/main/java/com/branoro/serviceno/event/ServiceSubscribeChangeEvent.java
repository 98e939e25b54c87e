package com.branoro.serviceno.event;

/**
 * Posted on EventBus when the stored list of subscribed service accounts changed.
 */
public class ServiceSubscribeChangeEvent {

    public enum Action {
        /** An account was subscribed. */
        ADD,
        /** An account was unsubscribed. */
        DELETE,
        /** The whole list was reloaded. */
        REFRESH
    }

    private final Action action;

    public ServiceSubscribeChangeEvent(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }
}
