package com.branoro.im.sdk.impl;

import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.database.dao.DaoFactory;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.SessionManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.SelectArg;
import com.google.gson.Gson;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the chat list entries (table "Session": last message, time, unread count) in step with
 * the stored messages.
 */
public class SessionManagerImpl implements SessionManager {
    private static final Gson GSON = new Gson();

    private static Dao<IMSession, Integer> sessions() throws SQLException {
        return DaoManager.createDao(IMSQLiteOpenHelper.getHelper().getConnectionSource(), IMSession.class);
    }

    private static List<IMSession> bySid(Dao<IMSession, Integer> dao, String sid) throws SQLException {
        return dao.queryBuilder().where().eq(IMSession.COLUMN_SESSION_SID, new SelectArg(sid)).query();
    }

    @Override
    public void updateByMessages(List<IMMessage> messages) {
        try {
            Dao<IMSession, Integer> dao = sessions();
            Dao<IMMessage, String> stored = DaoFactory.getMessageDao();
            for (IMMessage message : messages) {
                if (TextUtils.isEmpty(message.getSId())) {
                    continue;
                }
                List<IMSession> found = bySid(dao, message.getSId());
                IMSession session = found.isEmpty() ? new IMSession() : found.get(0);
                if (session.getLast() > message.getTimestamp()) {
                    continue; // the session already shows a later message
                }
                session.setSid(message.getSId());
                // a team's session takes the team's name, the others the other party's
                TeamInfo team = MIMClient.getManager(GroupChatManager.class).getTeamInfoLocal(message.getSId());
                if (team != null && !TextUtils.isEmpty(team.getName())) {
                    session.setName(team.getName());
                } else if (!message.isSender() || TextUtils.isEmpty(session.getName())) {
                    session.setName(message.isSender() ? message.getSId() : message.getFName());
                }
                // a one-to-one chat's uid is the other party, also when the last message is the user's own
                session.setUid(message.isSender() && "p2p".equals(message.getScene()) ? message.getToId() : message.getFId());
                session.setLast(message.getTimestamp());
                HashMap<String, String> extra = session.getExtraMap();
                extra.put(IMSession.COLUMN_SESSION_EXTRA_MESSAGE, GSON.toJson(message));
                session.setExtra(GSON.toJson(extra));
                session.setUnread((int) stored.queryBuilder().where().eq("sId", new SelectArg(message.getSId()))
                        .and().eq("isLocalRead", 0).and().eq("msgIsDeleted", 0).countOf());
                dao.createOrUpdate(session);
            }
        } catch (SQLException e) {
            MLog.e(e);
        }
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
