package com.branoro.bean;

import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.model.IMSession;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.List;

/**
 * Local chat sessions.
 */
public class SessionBean {
    private static final SessionBean instance = new SessionBean();

    private SessionBean() {
    }

    public static SessionBean getInstance() {
        return instance;
    }

    /**
     * Moves sessions kept by older app versions into the IM SDK's store before the IM login. This
     * build has no such older store, so there is nothing to move.
     */
    public void migrateSessionDataToIM() {
    }

    /**
     * The shown sessions of one list: aidType 0 = the chat list itself, other values = the
     * sessions folded into an aid entry (1 = group chats, "group_aid"). Unsorted.
     */
    public List<IMSession> queryForShow(int aidType) throws SQLException {
        Dao<IMSession, Integer> dao = DaoManager.createDao(IMSQLiteOpenHelper.getHelper().getConnectionSource(), IMSession.class);
        return dao.queryBuilder().where().eq(IMSession.COLUMN_AID_TYPE, aidType)
                .and().eq(IMSession.COLUMN_SESSION_SHOWN, true).query();
    }

    /** The shown sessions of every list (the chat list and the aid entries). Unsorted. */
    public List<IMSession> queryForShow() throws SQLException {
        Dao<IMSession, Integer> dao = DaoManager.createDao(IMSQLiteOpenHelper.getHelper().getConnectionSource(), IMSession.class);
        return dao.queryBuilder().where().eq(IMSession.COLUMN_SESSION_SHOWN, true).query();
    }
}
