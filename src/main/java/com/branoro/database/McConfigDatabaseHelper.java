/*
 * Keeps one lazily created ORMLite helper for the settings database, opened on the application
 * context so it outlives any activity. When the file is first created, onCreate makes the
 * ConfigInfo table.
 */
package com.branoro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.model.ConfigInfo;

import java.sql.SQLException;

/**
 * The app-wide settings database (table configinfo), shared by all users.
 */
public class McConfigDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "mc_config.db";
    /**
     * onUpgrade does nothing, so raising this number changes no schema by itself.
     */
    private static final int DATABASE_VERSION = 1;
    private static McConfigDatabaseHelper helper;

    private McConfigDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This is synchronized, so concurrent first calls share one helper instead of opening two.
     */
    public static synchronized McConfigDatabaseHelper getHelper() {
        if (helper == null) {
            helper = new McConfigDatabaseHelper(CommonApplication.getAppContext());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, ConfigInfo.class);
        } catch (SQLException e) {
            // onCreate cannot declare SQLException, so a failed table creation is rethrown
            // unchecked and opening the database fails.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
