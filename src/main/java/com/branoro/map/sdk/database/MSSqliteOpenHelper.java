/*
 * Opens a separate SQLite database for each MAM uid through ORMLite and hands out the DAOs of its
 * four tables. getHelperWithUid caches one helper per uid string and replaces a cached helper once
 * it is no longer open, so callers get an open helper for that user. The first open creates the
 * schema; an upgrade drops all four tables and recreates them, discarding stored modules,
 * categories, users and history. dump reports the connection's state for error logs.
 */
package com.branoro.map.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.common.sdk.log.MLog;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * One database per MAM user ("map_<uid>.db") with the module store tables (ModuleTable,
 * CategoryTable, module usage history) and the user table. Helpers are kept per uid; a closed one is opened again on
 * the next request.
 */
public class MSSqliteOpenHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Raising this number makes onUpgrade run on existing databases, which wipes and recreates
     * every table.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Keyed by String.valueOf(uid) and only touched inside the synchronized getHelperWithUid.
     */
    private static final Map<String, MSSqliteOpenHelper> HELPERS = new HashMap<>();

    private final String uid;

    private MSSqliteOpenHelper(Context context, String uid) {
        // One file per uid, e.g. uid 42 gives map_42.db.
        super(context, "map_" + uid + ".db", null, DATABASE_VERSION);
        this.uid = uid;
    }

    public static synchronized MSSqliteOpenHelper getHelperWithUid(Context context, String uid) {
        // A null uid becomes the key "null", and so the file map_null.db.
        String key = String.valueOf(uid);
        MSSqliteOpenHelper helper = HELPERS.get(key);
        // A closed helper is not reopened but replaced by a new one, which overwrites its map
        // entry.
        if (helper == null || !helper.isOpen()) {
            helper = new MSSqliteOpenHelper(context.getApplicationContext(), key);
            HELPERS.put(key, helper);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists lets this also run from onUpgrade without failing on a table
            // that already exists.
            TableUtils.createTableIfNotExists(connectionSource, ModuleInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, CategoryInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, MapUserInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ModuleHistoryInfo.class);
        } catch (SQLException e) {
            // The error is logged, not rethrown; tables after the failing one in this list are
            // then not created.
            MLog.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors such as a missing table, so an old database lacking one
            // of these tables still gets upgraded.
            TableUtils.dropTable(connectionSource, ModuleInfo.class, true);
            TableUtils.dropTable(connectionSource, CategoryInfo.class, true);
            TableUtils.dropTable(connectionSource, MapUserInfo.class, true);
            TableUtils.dropTable(connectionSource, ModuleHistoryInfo.class, true);
        } catch (SQLException e) {
            MLog.e(e);
        }
        // Runs even when a drop failed, so every table is created again.
        onCreate(database, connectionSource);
    }

    public Dao<ModuleInfo, String> getNewModuleDao() throws SQLException {
        return getDao(ModuleInfo.class);
    }

    public Dao<CategoryInfo, String> getCategoryDao() throws SQLException {
        return getDao(CategoryInfo.class);
    }

    public Dao<MapUserInfo, String> getUserDao() throws SQLException {
        return getDao(MapUserInfo.class);
    }

    /**
     * Integer key because history rows use a generated id.
     */
    public Dao<ModuleHistoryInfo, Integer> getModuleHistoryDao() throws SQLException {
        return getDao(ModuleHistoryInfo.class);
    }

    /**
     * State of this helper for error reports (database name, open, locks).
     */
    public String dump() {
        // getWritableDatabase opens the database if needed, so dumping can itself reopen it or
        // throw when it cannot be opened.
        SQLiteDatabase db = getWritableDatabase();
        return "MSSqliteOpenHelper{uid=" + uid + ", name=" + getDatabaseName()
                + ", open=" + db.isOpen()
                + ", lockedByCurrentThread=" + db.isDbLockedByCurrentThread()
                + ", inTransaction=" + db.inTransaction() + "}";
    }
}
