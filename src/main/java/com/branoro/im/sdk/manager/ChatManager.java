package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.model.IMMessage;

import java.sql.SQLException;

/**
 * Sending on the IM main channel.
 */
public interface ChatManager {

    /** Writes an already framed request (IMRequest.prepare...) to the main channel; false when not connected. */
    boolean sendBytes(byte[] bytes);

    /**
     * Sends a text message to the session sid (a one-to-one sid or a team id). The message is stored first (sending,
     * or failed when the channel is down); the server's copy of it (same mid) marks it sent.
     */
    IMMessage sendText(String sid, String text) throws SQLException;

    /** Sends a chat message of the given subtype (null: plain) with its JSON body, as sendText does. */
    IMMessage send(String sid, com.branoro.im.sdk.type.MessageType.SubType subType, String body) throws SQLException;
}
