package com.branoro.events;

/**
 * Asks for the pending-task count of one module (by identifier) to be fetched again.
 */
public class RefreshModuleTaskCountEvent {
    private final String identifier;

    public RefreshModuleTaskCountEvent(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
