/*
 * Records how often and how recently each module is used, in a table reached through the same
 * uid-keyed helper that ModuleDao uses. increaseCount creates or increments a row matched by
 * module identifier, and the query methods rank rows by count or by last use. The query builders
 * used for the join and for the delete subquery come from the ModuleDao that init stores, so init
 * must run before those calls. getInstance makes sure it does.
 */
package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class ModuleHistoryDao extends BaseDao<ModuleHistoryInfo, Integer> {
    private Context context;

    private static ModuleHistoryDao instance;

    ModuleDao mModuleDao;

    private ModuleHistoryDao(Context context) {
        this.context = context;
    }

    public static ModuleHistoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new ModuleHistoryDao(context.getApplicationContext());
            // init runs once, right after construction. Without it, mModuleDao stays null and
            // queryForLastTime and deleteAll would fail.
            instance.init();
        }
        return instance;
    }

    private void init() {
        mModuleDao = ModuleDao.getInstance(context);
    }

    @Override
    public Dao<ModuleHistoryInfo, Integer> getDao() throws SQLException {
        return MSSqliteOpenHelper.getHelperWithUid(context,
                MapSDK.getUid()).getModuleHistoryDao();
    }

    public ModuleHistoryInfo queryForModuleId(String moduleId)
            throws SQLException {

        QueryBuilder<ModuleHistoryInfo, Integer> query = getDao()
                .queryBuilder();
        query.where().eq("identifier", moduleId);
        // Returns null when no history row exists for this identifier.
        ModuleHistoryInfo historyInfo = query.queryForFirst();
        return historyInfo;
    }

    /**
     * 使用次数最多的#limit个模块
     */
    public List<ModuleHistoryInfo> queryForCount(long limit)
            throws SQLException {
        QueryBuilder<ModuleHistoryInfo, Integer> queryHistory = getDao()
                .queryBuilder();
        queryHistory.orderBy("count", false);
        queryHistory.limit(limit);
        return queryHistory.query();
    }

    /**
     * 最后使用的#limit个模块
     */
    public List<ModuleHistoryInfo> queryForLastTime(long limit)
            throws SQLException {
        QueryBuilder<ModuleHistoryInfo, Integer> queryHistory = getDao()
                .queryBuilder();
        QueryBuilder<ModuleInfo, String> queryModule = mModuleDao.getDao()
                .queryBuilder();
        // The join keeps only history rows that have a matching module row, then applies the limit
        // to the most recently used.
        queryHistory.join(queryModule);
        queryHistory.orderBy("lastTime", false);
        queryHistory.limit(limit);
        return queryHistory.query();
    }

    /**
     * 删除模块表中已有模块的使用记录
     */
    public void deleteAll() throws SQLException {
        DeleteBuilder<ModuleHistoryInfo, Integer> queryHistory = getDao()
                .deleteBuilder();
        QueryBuilder<ModuleInfo, String> queryModule = mModuleDao.getDao()
                .queryBuilder();
        // The subquery selects every module identifier, so only history rows whose module is still
        // in ModuleTable are deleted, and the rest remain.
        queryHistory.where().in("identifier",
                queryModule.selectColumns("identifier"));
        queryHistory.delete();
    }

    /**
     * 删除某个模块的使用记录
     */
    public void deleteForModuleId(int moduleId) throws SQLException {
        DeleteBuilder<ModuleHistoryInfo, Integer> query = getDao()
                .deleteBuilder();
        query.where().eq("identifier", moduleId);
        query.delete();
    }

    /**
     * 保存模块使用记录 1.模块使用次数+1 2.模块最后使用时间已当前时间
     */
    public int increaseCount(ModuleInfo item) throws SQLException {
        // The existing row is read and then written back: its count is incremented and lastTime is
        // set to now. With no row, a new one is created with count 1.
        ModuleHistoryInfo historyInfo = queryForModuleId(item.getIdentifier());
        if (historyInfo != null) {
            historyInfo.setCount(historyInfo.getCount() + 1);
            historyInfo.setLastTime(new Date());
            // Returns the row count reported by the update, or by the create in the branch below.
            return historyInfo.update();
        } else {
            historyInfo = new ModuleHistoryInfo();
            historyInfo.setModule(item);
            historyInfo.setCount(1);
            historyInfo.setLastTime(new Date());
            return getDao().create(historyInfo);
        }
    }
}
