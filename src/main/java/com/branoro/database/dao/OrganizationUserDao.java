package com.branoro.database.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseFieldConfig;
import com.j256.ormlite.stmt.DeleteBuilder;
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
    private static final String[] FIELDS = {"uid", "appkey", "cn", "en", "name", "photo", "signature",
            "departmentnumber", "departmentname", "departmentnameEn", "positionname", "mobile", "mail", "py", "telephone", "sex", "extras"};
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

    /** Stores the users fetched from the organisation server, in place of the rows of the same uid and appkey. */
    public void save(List<OrganizationUser> users) {
        try {
            Dao<OrganizationUser, ?> dao = getDao();
            for (OrganizationUser user : users) {
                DeleteBuilder<OrganizationUser, ?> delete = dao.deleteBuilder();
                Where<OrganizationUser, ?> where = delete.where().eq("uid", user.getUid());
                if (user.getAppkey() == null) {
                    where.and().isNull("appkey");
                } else {
                    where.and().eq("appkey", user.getAppkey());
                }
                delete.delete();
                dao.create(user);
            }
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    /** A cursor over the stored users whose uid, Chinese or English name contains the keyword, at most limit from offset. */
    public Cursor searchCursor(String keyword, long limit, long offset) throws SQLException {
        getDao();
        String like = "%" + keyword + "%";
        return McDatabaseHelper.getHelper().getReadableDatabase().rawQuery("SELECT * FROM " + TABLE
                        + " WHERE uid LIKE ? OR cn LIKE ? OR en LIKE ? ORDER BY uid LIMIT ? OFFSET ?",
                new String[]{like, like, like, String.valueOf(limit), String.valueOf(offset)});
    }
}
