package com.branoro.im.sdk.manager;

/**
 * The chat list entries (IMSession, table "Session").
 */
public interface SessionManager {

    /** The sessions were read on another device: no unread messages left. */
    void hasReadBySids(String[] sids);

    /** Recounts the sessions' unread messages from the stored messages. */
    void updateUnreadBySids(String[] sids);
}
