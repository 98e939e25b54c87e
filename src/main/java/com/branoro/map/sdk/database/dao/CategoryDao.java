/*
 * Reads and writes category rows through the DAO of whichever uid MapSDK reports at the time of
 * the call. The helper is looked up again on every call, so after a user change this singleton
 * works on the new user's database without being rebuilt. queryAllBySort adds ordering on seq to
 * the inherited queryAll.
 */
package com.branoro.map.sdk.database.dao;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.branoro.map.sdk.model.CategoryInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * The app store's categories (CategoryTable) in the database of the current MapSDK uid.
 */
public class CategoryDao extends BaseDao<CategoryInfo, String> {
    private static CategoryDao instance;
    private final Context context;

    private CategoryDao(Context context) {
        this.context = context;
    }

    public static CategoryDao getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new CategoryDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public Dao<CategoryInfo, String> getDao() throws SQLException {
        // Not cached: follows the current uid and gets a fresh helper if the old one was closed.
        return MSSqliteOpenHelper.getHelperWithUid(context, MapSDK.getUid()).getCategoryDao();
    }

    /**
     * All categories ordered by seq, ascending or descending.
     */
    public List<CategoryInfo> queryAllBySort(boolean ascending) throws SQLException {
        // Example: seq values 3, 1, 2 come back as 1, 2, 3 when ascending is true and as 3, 2, 1
        // when it is false.
        return getDao().queryBuilder().orderBy("seq", ascending).query();
    }
}
