package com.branoro.im.sdk.database;

import android.content.Context;

import com.branoro.commonui.CommonApplication;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * The IM SDK's local database (messages, sessions). One helper per process; the file lives in the
 * app's database folder under DATABASE_NAME. The tables are created by the stores that own them.
 */
public class IMSQLiteOpenHelper {
    public static final String DATABASE_NAME = "mim.db";
    private static final int DATABASE_VERSION = 1;

    private static volatile IMSQLiteOpenHelper helper;

    private final android.database.sqlite.SQLiteOpenHelper openHelper;

    private IMSQLiteOpenHelper(Context context) {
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

    public SQLiteDatabase getWritableDatabase() {
        return new SQLiteDatabase(openHelper.getWritableDatabase());
    }

    public String getDatabaseName() {
        return openHelper.getDatabaseName();
    }
}
