package com.branoro.map.sdk.database.dao;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Base of the MAM DAOs; subclasses name the ORMLite Dao of the current user's database.
 */
public abstract class BaseDao<T, ID> {

    public abstract Dao<T, ID> getDao() throws SQLException;

    public List<T> queryAll() throws SQLException {
        return getDao().queryForAll();
    }

    public void createOrUpdate(T item) throws SQLException {
        getDao().createOrUpdate(item);
    }
}
