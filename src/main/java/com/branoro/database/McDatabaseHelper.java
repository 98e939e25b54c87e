package com.branoro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.branoro.commonui.CommonApplication;

import java.sql.SQLException;

/**
 * The current user's database ("mc_<uid>.db"). Each DAO creates its own table on first use.
 * clear() closes it at logout, so the next user gets their own file.
 */
public class McDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static McDatabaseHelper helper;

    private McDatabaseHelper(Context context, String uid) {
        super(context, "mc_" + uid + ".db", null, DATABASE_VERSION);
    }

    public static synchronized McDatabaseHelper getHelper() {
        if (helper == null) {
            String uid = CommonApplication.getAppContext().getLastUid();
            helper = new McDatabaseHelper(CommonApplication.getAppContext(), TextUtils.isEmpty(uid) ? "guest" : uid);
        }
        return helper;
    }

    /** Closes the current user's database; the next getHelper() opens the then current user's. */
    public static synchronized void clear() {
        if (helper != null) {
            helper.close();
            helper = null;
            DaoManager.clearCache();
        }
    }

    /** The DAO of an annotated class, its table made first if it is not there yet. */
    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        TableUtils.createTableIfNotExists(getConnectionSource(), clazz);
        return super.getDao(clazz);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
