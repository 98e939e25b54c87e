package com.branoro.map.sdk.database.dao;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Base of the MAM DAOs; subclasses name the ORMLite Dao of the current user's database.
 */
public abstract class BaseDao<T, ID> {

    public abstract Dao<T, ID> getDao() throws SQLException;

    public void createOrUpdate(T item) throws SQLException {
        getDao().createOrUpdate(item);
    }
}
