/*
 * Reads and writes IMMessage rows through the ORMLite message DAO. Writes go either one at a time
 * or as a batch that locks the DAO object and then runs in callBatchTasks. Reads filter by sender,
 * type, mids or session, and two bulk updates mark sessions read or rename a sender. Enum values
 * enter queries through getValue, and parseCursor maps a raw Android cursor row onto a message by
 * column name.
 */
package com.branoro.im.sdk.impl;

import android.database.Cursor;

import com.branoro.im.sdk.database.dao.DaoFactory;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores messages in table "Message" through ORMLite (DaoFactory.getMessageDao); values go into SQL
 * as arguments.
 */
public class MessageManagerImpl implements MessageManager {

    @Override
    public void createOrUpdate(IMMessage message) throws SQLException {
        DaoFactory.getMessageDao().createOrUpdate(message);
    }

    @Override
    public void createOrUpdate(final List<IMMessage> messages) throws SQLException {
        // A null or empty list returns without touching the DAO or its lock.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        final Dao<IMMessage, String> dao = DaoFactory.getMessageDao();
        // The dao's lock first, as its single createOrUpdate takes it before the connection: a batch that held the
        // connection in its transaction and then waited for that lock deadlocked with a single store.
        try {
            synchronized (dao) {
                dao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (IMMessage message : messages) {
                            dao.createOrUpdate(message);
                        }
                        return null;
                    }
                });
            }
        } catch (SQLException e) {
            // SQLException passes through as is; any other exception from the batch is wrapped, so
            // callers deal with SQLException only.
            throw e;
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    @Override
    public List<IMMessage> query(String fId, MessageType type, MessageType.SubType subType) throws SQLException {
        // All three conditions must hold; type and subType must not be null, as getValue is called
        // on each.
        return DaoFactory.getMessageDao().queryBuilder().where().eq("fId", new SelectArg(fId)).and().eq("type", type.getValue())
                .and().eq("subType", subType.getValue()).query();
    }

    @Override
    public List<IMMessage> queryByMids(String[] mids) throws SQLException {
        // mids must not be null; args turns each one into a bound argument for the IN list.
        return DaoFactory.getMessageDao().queryBuilder().where().in("mid", args(mids)).query();
    }

    @Override
    public List<IMMessage> queryBySid(String sid) throws SQLException {
        // Oldest first by timestamp; rows with msgIsDeleted other than 0 are left out.
        return DaoFactory.getMessageDao().queryBuilder().orderBy("timestamp", true).where().eq("sId", new SelectArg(sid))
                .and().eq("msgIsDeleted", 0).query();
    }

    @Override
    public void hasReadBySids(String[] sids) throws SQLException {
        UpdateBuilder<IMMessage, String> builder = DaoFactory.getMessageDao().updateBuilder();
        // One UPDATE over every message of the given sessions both marks it read and clears its
        // at-me flag.
        builder.updateColumnValue("isLocalRead", 1).updateColumnValue("isAtMe", 0);
        builder.where().in("sId", args(sids));
        builder.update();
    }

    @Override
    public void updateFname(String account, String teamId, String fName) throws SQLException {
        UpdateBuilder<IMMessage, String> builder = DaoFactory.getMessageDao().updateBuilder();
        builder.updateColumnValue("fName", new SelectArg(fName));
        // Only the named sender's messages in that one session get the new name.
        builder.where().eq("fId", new SelectArg(account)).and().eq("sId", new SelectArg(teamId));
        builder.update();
    }

    @Override
    public IMMessage parseCursor(Cursor cursor, IMMessage message) {
        // Fills the message passed in and returns that same object. Each named column must be in
        // the cursor's projection, since getColumnIndex is used without a check.
        message.setMid(string(cursor, "mid"));
        message.setSId(string(cursor, "sId"));
        message.setFId(string(cursor, "fId"));
        message.setFName(string(cursor, "fName"));
        message.setToId(string(cursor, "toId"));
        message.setBody(string(cursor, "body"));
        // timestamp is read as a long; the other numeric columns are read with getInt.
        message.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        message.setType(integer(cursor, "type"));
        message.setSubType(integer(cursor, "subType"));
        message.setScene(string(cursor, "scene"));
        message.setSetting(string(cursor, "setting"));
        message.setPush(string(cursor, "push"));
        message.setReadIds(string(cursor, "readIds"));
        message.setReadAppkeys(string(cursor, "readAppkeys"));
        message.setAtIds(string(cursor, "atIds"));
        message.setAtAppkeys(string(cursor, "atAppkeys"));
        message.setfApp(string(cursor, "fApp"));
        message.setApp_key(string(cursor, "app_key"));
        message.setIsLocalRead(integer(cursor, "isLocalRead"));
        message.setIsAtMe(integer(cursor, "isAtMe"));
        message.setMsgDeliveryState(integer(cursor, "msgDeliveryState"));
        message.setMsgIsDeleted(integer(cursor, "msgIsDeleted"));
        message.setMsgLocalExt(string(cursor, "msgLocalExt"));
        return message;
    }

    /** The values as SQL arguments. */
    private static Object[] args(String[] values) {
        // One SelectArg per value, in the same order as the input array.
        Object[] args = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = new SelectArg(values[i]);
        }
        return args;
    }

    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    private static int integer(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }
}
