package com.branoro.map.sdk.event;

/**
 * An event that crosses from the main process to the web process: it names the process that posted it.
 */
public class AidlBroadcastEvent {
    protected String eventProcess;

    public String getEventProcess() {
        return eventProcess;
    }
}
