/*
 * Opens the SDK's local database file and hands it to ORMLite. getHelper makes one helper per
 * process with double-checked locking. getConnectionSource wraps the Android open helper and
 * creates the five ORMLite tables the first time it is called, so all DAOs built on it find their
 * tables. getWritableDatabase runs that step before handing out the raw database.
 */
package com.branoro.im.sdk.database;

import android.content.Context;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.TeamInfo;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * The IM SDK's local database (messages, sessions). One helper per process; the file lives in the
 * app's database folder under DATABASE_NAME. The SDK's ORMLite tables (messages, sessions, teams,
 * team members) are created on first use, before any query (getConnectionSource).
 */
public class IMSQLiteOpenHelper {
    public static final String DATABASE_NAME = "mim.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Volatile so the double-checked creation in getHelper publishes a fully built helper to other
     * threads.
     */
    private static volatile IMSQLiteOpenHelper helper;

    private final android.database.sqlite.SQLiteOpenHelper openHelper;
    private volatile ConnectionSource connectionSource;

    private IMSQLiteOpenHelper(Context context) {
        // The Android callbacks are left empty: the tables come from ORMLite in
        // getConnectionSource, not from onCreate or onUpgrade.
        openHelper = new android.database.sqlite.SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static IMSQLiteOpenHelper getHelper() {
        if (helper == null) {
            synchronized (IMSQLiteOpenHelper.class) {
                if (helper == null) {
                    helper = new IMSQLiteOpenHelper(CommonApplication.getApp());
                }
            }
        }
        return helper;
    }

    /** The ORMLite source on this database; creates the SDK's tables once. */
    public ConnectionSource getConnectionSource() {
        if (connectionSource == null) {
            synchronized (this) {
                if (connectionSource == null) {
                    ConnectionSource source = new AndroidConnectionSource(openHelper);
                    try {
                        // createTableIfNotExists leaves tables that already exist in the file
                        // untouched, so reopening an existing database doesn't fail.
                        for (Class<?> table : new Class<?>[]{IMMessage.class, IMSession.class, TeamInfo.class, Member.class, FileStateInfo.class}) {
                            TableUtils.createTableIfNotExists(source, table);
                        }
                    } catch (java.sql.SQLException e) {
                        // A failure is only logged; the source is still stored below, so table
                        // creation is not tried again on this helper.
                        MLog.e(e);
                    }
                    connectionSource = source;
                }
            }
        }
        return connectionSource;
    }

    public SQLiteDatabase getWritableDatabase() {
        // Called first so the ORMLite tables exist before the database is used directly.
        getConnectionSource();
        // Each call wraps the Android writable database in a new instance of the imported WCDB
        // SQLiteDatabase type.
        return new SQLiteDatabase(openHelper.getWritableDatabase());
    }

    public String getDatabaseName() {
        return openHelper.getDatabaseName();
    }
}
