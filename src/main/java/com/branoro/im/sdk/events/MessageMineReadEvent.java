package com.branoro.im.sdk.events;

/**
 * Posted when the user read messages on another device: whole sessions (sids), or one message (mid of session sid).
 */
public class MessageMineReadEvent {
    private final String[] sids;
    private final String mid;

    public MessageMineReadEvent(String[] sids, String mid) {
        this.sids = sids;
        this.mid = mid;
    }

    public String[] getSids() {
        return sids;
    }

    /** The one message read, or null when whole sessions were read. */
    public String getMid() {
        return mid;
    }
}
