package com.branoro.serviceno.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;
import com.branoro.database.McDatabaseHelper;
import com.branoro.serviceno.info.ServiceInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Service accounts (table ServiceInfoTable) in the current user's database. The table is created
 * on first use.
 */
public class ServiceDao {

    /**
     * @param context any context; the database is the current user's, from McDatabaseHelper
     */
    public ServiceDao(Context context) {
    }

    private Dao<ServiceInfo, Integer> getDao() throws SQLException {
        Dao<ServiceInfo, Integer> dao = McDatabaseHelper.getHelper().getDao(ServiceInfo.class);
        TableUtils.createTableIfNotExists(dao.getConnectionSource(), ServiceInfo.class);
        return dao;
    }

    /** The accounts the user subscribed to, in storage order. */
    public List<ServiceInfo> querySubed() throws SQLException {
        return getDao().queryForEq(ServiceInfo.COLUMN_SUBSCRIBED, true);
    }

    /** The stored account sid, or null. */
    public ServiceInfo query(int sid) throws SQLException {
        return getDao().queryForId(sid);
    }

    /** Stores the accounts of list as the subscribed ones; the others stored stay, unsubscribed. */
    public void replaceSubed(final List<ServiceInfo> list) throws Exception {
        final Dao<ServiceInfo, Integer> dao = getDao();
        TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                UpdateBuilder<ServiceInfo, Integer> update = dao.updateBuilder();
                update.updateColumnValue(ServiceInfo.COLUMN_SUBSCRIBED, false);
                update.update();
                for (ServiceInfo info : list) {
                    info.setSubscribed(true);
                    dao.createOrUpdate(info);
                }
                return null;
            }
        });
    }

    /** Stores the account, or updates the stored one. */
    public void save(ServiceInfo info) throws SQLException {
        getDao().createOrUpdate(info);
    }

    /** Marks the account sid as not subscribed; returns the number of rows changed. */
    public int unsubscribe(int sid) throws SQLException {
        UpdateBuilder<ServiceInfo, Integer> update = getDao().updateBuilder();
        update.updateColumnValue(ServiceInfo.COLUMN_SUBSCRIBED, false);
        update.where().eq(ServiceInfo.COLUMN_SID, sid);
        return update.update();
    }
}
