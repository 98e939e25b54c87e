// Stand-in for WCDB's com.tencent.wcdb.database.SQLiteDatabase, because WCDB's native library
// cannot be loaded on a JVM (Robolectric). It hands every call on to android.database.sqlite.
package com.tencent.wcdb.database;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    /**
     * Wraps an open Android database; helpers that hand out this type build it from theirs.
     */
    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }
}
