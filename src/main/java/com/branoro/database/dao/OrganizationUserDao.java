package com.branoro.database.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseFieldConfig;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.branoro.common.sdk.log.MLog;
import com.branoro.database.McDatabaseHelper;
import com.branoro.model.OrganizationUser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The organization's people (table OrganizationUserTable) in the current user's database.
 */
public class OrganizationUserDao {
    private static final String TABLE = "OrganizationUserTable";
    private static final String[] FIELDS = {"uid", "appkey", "cn", "en", "name", "photo", "signature", "extras"};
    private static final OrganizationUserDao instance = new OrganizationUserDao();

    OrganizationUserDao() {
    }

    public static OrganizationUserDao getInstance() {
        return instance;
    }

    /** The table is described here, field by field, so the model needs no ORMLite annotations. */
    private static DatabaseTableConfig<OrganizationUser> tableConfig() {
        List<DatabaseFieldConfig> fields = new ArrayList<>();
        for (String name : FIELDS) {
            DatabaseFieldConfig field = new DatabaseFieldConfig(name);
            field.setColumnName(name);
            fields.add(field);
        }
        return new DatabaseTableConfig<>(OrganizationUser.class, TABLE, fields);
    }

    public Dao<OrganizationUser, ?> getDao() throws SQLException {
        ConnectionSource source = McDatabaseHelper.getHelper().getConnectionSource();
        DatabaseTableConfig<OrganizationUser> config = tableConfig();
        TableUtils.createTableIfNotExists(source, config);
        return DaoManager.createDao(source, config);
    }

    /** The person uid of appKey, or null; a null appKey matches any app. */
    public OrganizationUser queryForId(String uid, String appKey) {
        try {
            Where<OrganizationUser, ?> where = getDao().queryBuilder().where().eq("uid", uid);
            if (!TextUtils.isEmpty(appKey)) {
                where.and().eq("appkey", appKey);
            }
            return where.queryForFirst();
        } catch (SQLException e) {
            MLog.e(e);
            return null;
        }
    }

    public OrganizationUser searchUserByUid(String uid, String appKey) {
        return queryForId(uid, appKey);
    }
}
