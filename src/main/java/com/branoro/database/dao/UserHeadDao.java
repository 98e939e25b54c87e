package com.branoro.database.dao;

import com.j256.ormlite.dao.Dao;
import com.branoro.common.sdk.log.MLog;
import com.branoro.database.McDatabaseHelper;
import com.branoro.model.UserHeadInfo;

import java.sql.SQLException;

/**
 * The people's names and head picture URLs (table UserHeadInfo) in the current user's database.
 */
public class UserHeadDao {

    private Dao<UserHeadInfo, String> dao() throws SQLException {
        return McDatabaseHelper.getHelper().getDao(UserHeadInfo.class);
    }

    /** The stored info of uid, or null. */
    public UserHeadInfo query(String uid) {
        try {
            return dao().queryForId(uid);
        } catch (SQLException e) {
            MLog.e(e);
            return null;
        }
    }

    /** Stores the info, replacing what was stored for its uid. */
    public void insert(UserHeadInfo info) {
        try {
            dao().createOrUpdate(info);
        } catch (SQLException e) {
            MLog.e(e);
        }
    }
}
