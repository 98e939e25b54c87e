package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.model.IMMessage;

import java.util.List;

/**
 * The chat list entries (IMSession, table "Session").
 */
public interface SessionManager {

    /**
     * Brings the sessions of the given stored messages up to date: creates a missing one, sets its
     * last message and time, and recounts its unread messages.
     */
    void updateByMessages(List<IMMessage> messages);

    /** The sessions were read on another device: no unread messages left. */
    void hasReadBySids(String[] sids);

    /** Recounts the sessions' unread messages from the stored messages. */
    void updateUnreadBySids(String[] sids);
}
