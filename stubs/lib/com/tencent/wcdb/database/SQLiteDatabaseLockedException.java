// Stand-in for WCDB's com.tencent.wcdb.database.SQLiteDatabaseLockedException, because WCDB is
// not usable on a JVM (native code). Thrown when the database is locked by another connection.
package com.tencent.wcdb.database;

public class SQLiteDatabaseLockedException extends android.database.sqlite.SQLiteException {
    public SQLiteDatabaseLockedException() {
    }

    public SQLiteDatabaseLockedException(String error) {
        super(error);
    }
}
