package com.branoro.im.sdk.impl;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.database.dao.DaoFactory;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.manager.SessionManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

/**
 * Keeps the sessions' unread counts (table "Session") in step with the stored messages.
 */
public class SessionManagerImpl implements SessionManager {

    private static Dao<IMSession, Integer> sessions() throws SQLException {
        return DaoManager.createDao(IMSQLiteOpenHelper.getHelper().getConnectionSource(), IMSession.class);
    }

    private static List<IMSession> bySid(Dao<IMSession, Integer> dao, String sid) throws SQLException {
        return dao.queryBuilder().where().eq(IMSession.COLUMN_SESSION_SID, new SelectArg(sid)).query();
    }

    @Override
    public void hasReadBySids(String[] sids) {
        try {
            Dao<IMSession, Integer> dao = sessions();
            for (String sid : sids) {
                for (IMSession session : bySid(dao, sid)) {
                    session.setUnread(0);
                    dao.update(session);
                }
            }
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    @Override
    public void updateUnreadBySids(String[] sids) {
        try {
            Dao<IMSession, Integer> dao = sessions();
            Dao<IMMessage, String> messages = DaoFactory.getMessageDao();
            for (String sid : sids) {
                for (IMSession session : bySid(dao, sid)) {
                    session.setUnread((int) messages.queryBuilder().where().eq("sId", new SelectArg(sid)).and().eq("isLocalRead", 0).countOf());
                    dao.update(session);
                }
            }
        } catch (SQLException e) {
            MLog.e(e);
        }
    }
}
