package com.branoro.database.dao;

import com.branoro.common.sdk.log.MLog;
import com.branoro.database.McDatabaseHelper;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseFieldConfig;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The organisation's departments (table OrganizationDepartTable, keyed by departmentNumber) in the
 * current user's database.
 */
public class OrganizationDepartDao {
    private static final String TABLE = "OrganizationDepartTable";
    private static final OrganizationDepartDao instance = new OrganizationDepartDao();

    public static OrganizationDepartDao getInstance() {
        return instance;
    }

    private static DatabaseTableConfig<OrganizationDepart> tableConfig() {
        List<DatabaseFieldConfig> fields = new ArrayList<>();
        DatabaseFieldConfig id = new DatabaseFieldConfig("id");
        id.setColumnName("departmentNumber");
        id.setId(true);
        fields.add(id);
        fields.add(new DatabaseFieldConfig("name"));
        fields.add(new DatabaseFieldConfig("parentId"));
        return new DatabaseTableConfig<>(OrganizationDepart.class, TABLE, fields);
    }

    public Dao<OrganizationDepart, String> getDao() throws SQLException {
        ConnectionSource source = McDatabaseHelper.getHelper().getConnectionSource();
        DatabaseTableConfig<OrganizationDepart> config = tableConfig();
        TableUtils.createTableIfNotExists(source, config);
        return DaoManager.createDao(source, config);
    }

    /** The stored departments directly below depart (the top ones for null or the root, which has no id). */
    public List<OrganizationDepart> queryChildrenDepart2(OrganizationDepart depart) throws SQLException {
        return getDao().queryForEq("parentId", new SelectArg(depart == null || depart.getId() == null ? "" : depart.getId()));
    }

    /** The stored departments that have departments below them. */
    public Set<String> queryParentIds() throws SQLException {
        Set<String> ids = new HashSet<>();
        for (OrganizationDepart depart : getDao().queryForAll()) {
            ids.add(depart.getParentId());
        }
        return ids;
    }

    /** Stores the departments fetched from the organisation server, in place of those of the same number. */
    public void save(List<OrganizationDepart> departs) {
        try {
            Dao<OrganizationDepart, String> dao = getDao();
            for (OrganizationDepart depart : departs) {
                dao.createOrUpdate(depart);
            }
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    /** The stored department of that number, or null. */
    public OrganizationDepart queryForId(String id) throws SQLException {
        return getDao().queryForId(id);
    }

    /** The stored people of depart. */
    public List<OrganizationUser> queryDepartmentUsers(OrganizationDepart depart) throws SQLException {
        return OrganizationUserDao.getInstance().getDao().queryBuilder().where().eq("departmentnumber", depart.getId()).query();
    }
}
