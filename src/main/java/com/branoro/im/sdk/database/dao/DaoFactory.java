/*
 * Hands out one lazily built access object per IM table: teams, group members and messages, all on
 * IMSQLiteOpenHelper's connection source. The getters are synchronized, so concurrent first calls
 * build one instance each. TeamInfoDao works by the team_id key. GroupMemberDao finds a member by
 * team, account and app through one shared condition builder, and uses it for deleting, replacing
 * and changing a role.
 */
package com.branoro.im.sdk.database.dao;

import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.TeamInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * The SDK's table accesses on the IM database (IMSQLiteOpenHelper), one shared instance each.
 * Values go into SQL as arguments (SelectArg).
 */
public class DaoFactory {
    private static volatile TeamInfoDao teamInfoDao;
    private static volatile GroupMemberDao groupMemberDao;
    private static volatile Dao<IMMessage, String> messageDao;

    /**
     * Each DAO is built on getConnectionSource, which makes sure the tables exist before the first
     * query.
     */
    private static <T, ID> Dao<T, ID> dao(Class<T> table) throws SQLException {
        return DaoManager.createDao(IMSQLiteOpenHelper.getHelper().getConnectionSource(), table);
    }

    public static synchronized TeamInfoDao getTeamInfoDao() throws SQLException {
        if (teamInfoDao == null) {
            // The type arguments are given explicitly because the generic dao method cannot infer
            // the key type from the class alone.
            teamInfoDao = new TeamInfoDao(DaoFactory.<TeamInfo, String>dao(TeamInfo.class));
        }
        return teamInfoDao;
    }

    public static synchronized GroupMemberDao getGroupMemberDao() throws SQLException {
        if (groupMemberDao == null) {
            groupMemberDao = new GroupMemberDao(DaoFactory.<Member, Long>dao(Member.class));
        }
        return groupMemberDao;
    }

    /** Table "Message", keyed by mid. */
    public static synchronized Dao<IMMessage, String> getMessageDao() throws SQLException {
        if (messageDao == null) {
            messageDao = dao(IMMessage.class);
        }
        return messageDao;
    }

    /** Table "TeamInfo", keyed by team_id. */
    public static class TeamInfoDao {
        private final Dao<TeamInfo, String> dao;

        TeamInfoDao(Dao<TeamInfo, String> dao) {
            this.dao = dao;
        }

        /** All the stored teams. */
        public List<TeamInfo> queryForAll() throws SQLException {
            return dao.queryForAll();
        }

        /** The stored team, or null. */
        public TeamInfo queryForTeamId(String teamId) throws SQLException {
            // A null teamId returns null without a query.
            return teamId == null ? null : dao.queryForId(teamId);
        }

        public int create(TeamInfo teamInfo) throws SQLException {
            return dao.create(teamInfo);
        }

        public int update(TeamInfo teamInfo) throws SQLException {
            return dao.update(teamInfo);
        }

        public void createOrUpdate(TeamInfo teamInfo) throws SQLException {
            // Inserts a team that has no stored row with its id and otherwise overwrites the
            // stored row.
            dao.createOrUpdate(teamInfo);
        }

        public int deleteById(String teamId) throws SQLException {
            return dao.deleteById(teamId);
        }
    }

    /** Table "Member": a member is identified by account, accountApp and team_id. */
    public static class GroupMemberDao {
        private final Dao<Member, Long> dao;

        GroupMemberDao(Dao<Member, Long> dao) {
            this.dao = dao;
        }

        /**
         * Adds the condition that identifies one member. A null accountApp becomes IS NULL,
         * because an SQL comparison with NULL never matches.
         */
        private static Where<Member, Long> match(Where<Member, Long> where, String teamId, String account, String accountApp) throws SQLException {
            where.eq("team_id", new SelectArg(teamId)).and().eq("account", new SelectArg(account));
            if (accountApp == null) {
                where.and().isNull("accountApp");
            } else {
                where.and().eq("accountApp", new SelectArg(accountApp));
            }
            return where;
        }

        /** Saves member over the stored row of the same account, app and team. */
        public synchronized void createOrUpdate(Member member) throws SQLException {
            // Replaces the row by deleting and then inserting. Synchronized on this instance, so
            // two saves through it cannot interleave between the two steps.
            delete(member.getTeam_id(), member.getAccount(), member.getAccountApp());
            dao.create(member);
        }

        /**
         * Takes teamId, account, accountApp, while updateRole takes teamId, accountApp, account;
         * both pass them to match in the same order. Returns the number of rows deleted.
         */
        public int delete(String teamId, String account, String accountApp) throws SQLException {
            DeleteBuilder<Member, Long> builder = dao.deleteBuilder();
            match(builder.where(), teamId, account, accountApp);
            return builder.delete();
        }

        /** Deletes every member of the team. */
        public int deleteTeam(String teamId) throws SQLException {
            DeleteBuilder<Member, Long> builder = dao.deleteBuilder();
            // Matches on team_id alone, so every account of the team is removed; returns the
            // number of rows deleted.
            builder.where().eq("team_id", new SelectArg(teamId));
            return builder.delete();
        }

        public int updateRole(String teamId, String accountApp, String account, String role) throws SQLException {
            UpdateBuilder<Member, Long> builder = dao.updateBuilder();
            builder.updateColumnValue("role", new SelectArg(role));
            match(builder.where(), teamId, account, accountApp);
            // Returns the number of rows changed: 0 when no member matches.
            return builder.update();
        }
    }
}
