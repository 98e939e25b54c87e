package com.branoro.database;

import android.content.Context;

import com.branoro.database.dao.OrganizationDepartDao;
import com.branoro.database.dao.OrganizationUserDao;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.sql.SQLException;

/**
 * The organisation tables (OrganizationUserTable, OrganizationDepartTable) as the WCDB database
 * that the organisation provider reads. They live in the current user's database
 * (McDatabaseHelper), where the organisation DAOs keep them.
 */
public class OrgDatabaseHelper {
    private static final OrgDatabaseHelper helper = new OrgDatabaseHelper();

    public static OrgDatabaseHelper getHelper(Context context) {
        return helper;
    }

    /** The current user's database, with the organisation tables made if they are not there yet. */
    public SQLiteDatabase getWritableDatabase() {
        try {
            OrganizationUserDao.getInstance().getDao();
            OrganizationDepartDao.getInstance().getDao();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return new SQLiteDatabase(McDatabaseHelper.getHelper().getWritableDatabase());
    }
}
