package com.branoro.im.sdk.manager;

import android.database.Cursor;

import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;

import java.sql.SQLException;
import java.util.List;

/**
 * The messages stored locally (table "Message").
 */
public interface MessageManager {

    void createOrUpdate(IMMessage message) throws SQLException;

    void createOrUpdate(List<IMMessage> messages) throws SQLException;

    /** Messages from fId of the given type and subtype. */
    List<IMMessage> query(String fId, MessageType type, MessageType.SubType subType) throws SQLException;

    List<IMMessage> queryByMids(String[] mids) throws SQLException;

    /** The shown (not deleted) messages of a session, oldest first. */
    List<IMMessage> queryBySid(String sid) throws SQLException;

    /** Marks every message of the sessions read. */
    void hasReadBySids(String[] sids) throws SQLException;

    /** A member's new nick in a team: renames the sender of the team's stored messages. */
    void updateFname(String account, String teamId, String fName) throws SQLException;

    /** Fills message from the cursor's current row of table "Message" and returns it. */
    IMMessage parseCursor(Cursor cursor, IMMessage message);
}
