/*
 * Gives the inherited queryAll and createOrUpdate access to the user table of the current MapSDK
 * uid's database. The singleton keeps only the application context and resolves the helper on each
 * getDao call, so it always works on the database of the uid current at that moment.
 */
package com.branoro.map.sdk.database.dao;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.branoro.map.sdk.model.MapUserInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Users in the database of the current MapSDK uid.
 */
public class UserDao extends BaseDao<MapUserInfo, String> {
    private static UserDao instance;
    private final Context context;

    private UserDao(Context context) {
        this.context = context;
    }

    public static UserDao getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new UserDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public Dao<MapUserInfo, String> getDao() throws SQLException {
        // MapSDK.getUid() is read on every call, so a change of user switches the database.
        return MSSqliteOpenHelper.getHelperWithUid(context, MapSDK.getUid()).getUserDao();
    }
}
