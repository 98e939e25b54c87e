/*
 * Stores ModuleInfo rows through an ORMLite Dao, and each row is matched by its identifier column.
 * Server sync works through deprecateAll and insertOrUpdate. First every row is flagged
 * deprecated. Then each incoming module is written back with the flag cleared, keeping its local
 * state, unread count and previous version. addFavorite and removeFavorite move a module in and
 * out of the favorites by changing displayType, and the favorite and auto-update queries filter on
 * that field. The raw SQL queries join CategoryTable and map each row to ModuleInfo by column
 * name. The category variant also inserts CategoryInfo headers into the flat list it returns.
 */
package com.branoro.map.sdk.database.dao;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.branoro.common.sdk.log.MLog;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModuleDao extends BaseDao<ModuleInfo, String> {
    /**
     * Used only to look up the database helper on each getDao call.
     */
    private Context context;
    private static ModuleDao instance;

    public ModuleDao(Context c) {
        super();
        context = c;
    }

    public static ModuleDao getInstance(@NonNull Context context) {
        if (instance == null) {
            // Built on the application context, so an Activity passed in is not kept alive by the
            // shared instance.
            instance = new ModuleDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public Dao<ModuleInfo, String> getDao() throws SQLException {
        // The uid is read on every call, so calls made after a uid change go to the helper for the
        // new uid without creating a new ModuleDao.
        return MSSqliteOpenHelper.getHelperWithUid(context,
                MapSDK.getUid()).getNewModuleDao();
    }


    public void insertOrUpdate(ModuleInfo item) throws SQLException {
        // 判断插入还是修改
        QueryBuilder<ModuleInfo, String> queryBuilder = getDao().queryBuilder();
        queryBuilder.where().eq("identifier", item.getIdentifier());
        // Null when no row has this identifier, which selects the insert branch below.
        ModuleInfo dbItem = queryBuilder.queryForFirst();

        if (dbItem == null) { // 插入数据库
            item.setDisplayType(item.getDisplayType()); // 将服务器displayType赋值给本地
            item.setDeprecated(false); // 设置为不废弃状态
            item.setHidden(item.isHidden()); // 将服务器hidden赋值给本地
            getDao().create(item);
        } else { // 修改
            // A new build moves the stored build and version into the old fields. For example,
            // stored "12"/"1.2" with incoming "13" gives oldBuildNo "12" and oldVersion "1.2".
            // When the build is unchanged, the old fields already stored are kept, so repeated
            // syncs of the same build do not overwrite the remembered previous version.
            if (!TextUtils.equals(dbItem.getBuildNo(), item.getBuildNo())) {
                item.setOldBuildNo(dbItem.getBuildNo());
                item.setOldVersion(dbItem.getVersion());
            } else {
                item.setOldBuildNo(dbItem.getOldBuildNo());
                item.setOldVersion(dbItem.getOldVersion());
            }
            // State and taskCount always come from the stored row, so the incoming item's own
            // values for them are discarded on update.
            item.setState(dbItem.getState()); // 不修改本地状态
            item.setTaskCount(dbItem.getTaskCount()); // 不修改本地已读-应用消息数
            // Clears the flag that deprecateAll set, so only modules absent from this sync stay
            // deprecated.
            item.setDeprecated(false); // 要设置为不废弃状态
            item.setHidden(item.isHidden()); // 将服务器hidden赋值给本地
            getDao().update(item); // 更新数据库
        }
    }


    /**
     * 获取收藏的应用
     */
    public List<ModuleInfo> queryForFavorite() throws SQLException {
        QueryBuilder<ModuleInfo, String> queryBuilder = getDao().queryBuilder();
        // displayType below 3 covers the value 2 written by addFavorite and excludes the 3 written
        // by removeFavorite.
        queryBuilder.where()
                .eq("hidden", false)
                .and().lt("displayType", 3) // 近期|已收藏
                .and().eq("deprecated", false);
        // Highest seq first: a saved order gives its first module the highest seq, and the
        // negative seq written by addFavorite puts a new favorite after the synced ones.
        queryBuilder.orderBy("seq", false);
        return queryBuilder.query();
    }


    /**
     * 获取我的应用
     */
    public List<Object> queryForFavoriteWithCategory() throws SQLException {
        // Returns a mixed list of ModuleInfo, CategoryInfo headers and null separators, so callers
        // must check the type of each element.
        StringBuilder sql = new StringBuilder();
        // Category columns get a c prefix so they do not clash with the m.* columns of the same
        // name (name, alias, icon, seq, summary) in the mapper. LEFT OUTER JOIN keeps modules with
        // no matching category, and their c columns come back NULL. Sorting by cseq and cname
        // keeps each category's modules together, which the grouping loop below relies on.
        sql.append("SELECT m.* ,c.alias AS calias, c.icon AS cicon , c.name AS cname,c.seq AS cseq, c.summary AS csummary")
                .append(" FROM ModuleTable m LEFT OUTER JOIN CategoryTable c ON m.categoryName = c.name")
                .append(" WHERE hidden = 0 AND displayType < 3 AND deprecated = 0")
                .append(" ORDER BY cseq DESC, cname DESC, seqShopping ASC");
        final Map<Integer, CategoryInfo> categoryMap = new HashMap<>();
        GenericRawResults<ModuleInfo> grs = getDao().queryRaw(sql.toString(), new RawRowMapper<ModuleInfo>() {
            @Override
            public ModuleInfo mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                int length = columnNames.length;
                ModuleInfo item = new ModuleInfo();
                CategoryInfo category = new CategoryInfo();
                for (int i = 0; i < length; i++) {
                    switch (columnNames[i]) {
                        case "identifier":
                            item.setIdentifier(resultColumns[i]);
                            break;
                        case "platform":
                            // Only all-digit text is parsed. A negative value such as "-42", which
                            // addFavorite can write to seq, fails the check and leaves the field
                            // unset.
                            if (TextUtils.isDigitsOnly(resultColumns[i])) {
                                item.setPlatform(Integer.valueOf(resultColumns[i]));
                            }
                            break;
                        case "name":
                            item.setName(resultColumns[i]);
                            break;
                        case "alias":
                            item.setAlias(resultColumns[i]);
                            break;
                        case "icon":
                            item.setIcon(resultColumns[i]);
                            break;
                        case "buildNo":
                            item.setBuildNo(resultColumns[i]);
                            break;
                        case "version":
                            item.setVersion(resultColumns[i]);
                            break;
                        case "modifiedTime":
                            item.setModifiedTime(resultColumns[i]);
                            break;
                        case "size":
                            if (TextUtils.isDigitsOnly(resultColumns[i])) {
                                item.setSize(Integer.valueOf(resultColumns[i]));
                            }
                            break;
                        case "bundle":
                            item.setBundle(resultColumns[i]);
                            break;
                        case "seq":
                            if (TextUtils.isDigitsOnly(resultColumns[i])) {
                                item.setSeq(Integer.valueOf(resultColumns[i]));
                            }
                            break;
                        case "autoDownload":
                            // Booleans are read as true only for the text "1". Any other value,
                            // including "0", gives false.
                            item.setAutoDownload(TextUtils.equals(resultColumns[i], "1"));
                            break;
                        case "autoUpdate":
                            item.setAutoUpdate(TextUtils.equals(resultColumns[i], "1"));
                            break;
                        case "hidden":
                            item.setHidden(TextUtils.equals(resultColumns[i], "1"));
                            break;
                        case "displayType":
                            if (TextUtils.isDigitsOnly(resultColumns[i])) {
                                item.setDisplayType(Integer.valueOf(resultColumns[i]));
                            }
                            break;
                        case "categoryName":
                            item.setCategoryName(resultColumns[i]);
                            break;
                        case "oldBuildNo":
                            item.setOldBuildNo(resultColumns[i]);
                            break;
                        case "oldVersion":
                            item.setOldVersion(resultColumns[i]);
                            break;
                        case "state":
                            if (TextUtils.isDigitsOnly(resultColumns[i])) {
                                item.setState(Integer.valueOf(resultColumns[i]));
                            }
                            break;
                        case "taskCount":
                            if (TextUtils.isDigitsOnly(resultColumns[i])) {
                                item.setTaskCount(Integer.valueOf(resultColumns[i]));
                            }
                            break;
                        case "taskCountUrl":
                            item.setTaskCountUrl(resultColumns[i]);
                            break;
                        case "sort":
                            if (TextUtils.isDigitsOnly(resultColumns[i])) {
                                item.setOrder(Integer.valueOf(resultColumns[i]));
                            }
                            break;
                        case "isFavorite":
                            item.setFavorite(TextUtils.equals(resultColumns[i], "1"));
                            break;
                        case "modType":
                            if (TextUtils.isDigitsOnly(resultColumns[i])) {
                                item.setModType(Integer.valueOf(resultColumns[i]));
                            }
                            break;
                        case "deprecated":
                            item.setDeprecated(TextUtils.equals(resultColumns[i], "1"));
                            break;
                        case "foreignUrl":
                            item.setForeignUrl(resultColumns[i]);
                            break;
                        case "androidPackage":
                            item.setAndroidPackage(resultColumns[i]);
                            break;
                        case "frequent":
                            item.setFrequent(TextUtils.equals(resultColumns[i], "1"));
                            break;
                        case "seqShopping":
                            if (TextUtils.isDigitsOnly(resultColumns[i])) {
                                item.setSeqShopping(Integer.valueOf(resultColumns[i]));
                            }
                            break;
                        case "cornerPic":
                            item.setCornerPic(resultColumns[i]);
                            break;
                        case "h5GuideUrl":
                            item.setH5GuideUrl(resultColumns[i]);
                            break;
                        case "releaseNote":
                            item.setReleaseNote(resultColumns[i]);
                            break;
                        case "extras":
                            item.setExtras(resultColumns[i]);
                            break;
                        case "forceUpdate":
                            // This column is parsed without the digit check, so it must hold
                            // integer text.
                            item.setForceUpdate(Integer.parseInt(resultColumns[i]) != 0);
                            break;
                        case "cname":
                            category.setName(resultColumns[i]);
                            break;
                        case "calias":
                            category.setAlias(resultColumns[i]);
                            break;
                        case "csummary":
                            category.setSummary(resultColumns[i]);
                            break;
                        case "cicon":
                            category.setIcon(resultColumns[i]);
                            break;
                        case "cseq":
                            // The null check covers modules that the LEFT JOIN left without a
                            // category.
                            if (resultColumns[i] != null && TextUtils.isDigitsOnly(resultColumns[i])) {
                                category.setSeq(Integer.valueOf(resultColumns[i]));
                            }
                            break;
                    }
                }
                // The category travels on the module's tag until the grouping loop reads it back.
                item.setTag(category);
                if (!categoryMap.containsKey(category.getSeq())) {
                    categoryMap.put(category.getSeq(), category);
                }
                return item;
            }
        });
        Iterator<ModuleInfo> iterator = grs.iterator();
        List<Object> items = new ArrayList<>();
        int listIndex = 0;
        // lastCategory is the category of the previous row. A change of category name marks the
        // start of a new group.
        CategoryInfo lastCategory = null;
        // Maps final list positions to what goes there: a CategoryInfo header, or null for a
        // separator before each header after the first.
        SparseArray<CategoryInfo> categoryArray = new SparseArray<>();
        while (iterator.hasNext()) {
            ModuleInfo item = iterator.next();
            items.add(item);
            if (lastCategory == null) {
                lastCategory = (CategoryInfo) item.getTag();
                categoryArray.put(0, lastCategory);
                // Reserves position 0 for the first header. The increment at the end of the loop
                // then counts the module itself.
                listIndex++;
            } else {
                CategoryInfo curCategory = (CategoryInfo) item.getTag();
                // Groups are split by name only, and TextUtils.equals treats two null names as
                // equal, so uncategorized modules form one group.
                if (!TextUtils.equals(lastCategory.getName(), curCategory.getName())) {
                    lastCategory = curCategory;
                    // Reserves one slot for a null separator and one for the new header, ahead of
                    // the current module.
                    categoryArray.put(listIndex, null);
                    listIndex++;
                    categoryArray.put(listIndex, lastCategory);
                    listIndex++;
                }
            }
            listIndex++;
        }

        // SparseArray iterates keys in ascending order, so each insert lands at its final index
        // after the earlier inserts have shifted the list. For example, modules [m1,m2,m3] with
        // headers at 0 and 4 and a separator at 3 become [c1,m1,m2,null,c2,m3].
        for (int i = 0; i < categoryArray.size(); i++) {
            int key = categoryArray.keyAt(i);
            items.add(categoryArray.keyAt(i), categoryArray.get(key));
        }
        return items;
    }

    public ModuleInfo queryForIdentifier(String moduleId) throws SQLException {
        // Looks up by the Dao's primary key and returns null when nothing matches.
        return getDao().queryForId(moduleId);
    }

    /**
     * 设置应用状态
     */
    public void setState(String identifier, int state) {
        // A SQLException is logged and swallowed, so callers cannot tell that the update failed.
        try {
            UpdateBuilder<ModuleInfo, String> updateBuilder = getDao()
                    .updateBuilder();
            updateBuilder.where().eq("identifier", identifier);
            updateBuilder.updateColumnValue("state", state);
            updateBuilder.update();
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    /**
     * 将所有应用标记为废弃状态
     */
    public void deprecateAll() {
        try {
            UpdateBuilder<ModuleInfo, String> updateBuilder = getDao()
                    .updateBuilder();
            // There is no where clause, so every row is flagged. insertOrUpdate clears the flag
            // again for each module it writes afterwards.
            updateBuilder.updateColumnValue("deprecated", true);
            updateBuilder.update();
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    /**
     * Runs the given SQL and maps each row by column name. Columns without a case, such as calias,
     * are ignored. Numeric and boolean columns go through Integer.parseInt without a guard, so
     * each must hold integer text, and a NULL value raises NumberFormatException.
     */
    private List<ModuleInfo> handleEffective(String sql) throws SQLException {
        GenericRawResults<ModuleInfo> grs = getDao().queryRaw(sql, new RawRowMapper<ModuleInfo>() {
            @Override
            public ModuleInfo mapRow(String[] colunmNames, String[] resultColumns) throws SQLException {
                ModuleInfo modal = new ModuleInfo();
                for (int i = 0; i < colunmNames.length; i++) {
                    switch (colunmNames[i]) {
                        case "identifier":
                            modal.setIdentifier(resultColumns[i]);
                            break;
                        case "platform":
                            modal.setPlatform(Integer.parseInt(resultColumns[i]));
                            break;
                        case "name":
                            modal.setName(resultColumns[i]);
                            break;
                        case "alias":
                            modal.setAlias(resultColumns[i]);
                            break;
                        case "icon":
                            modal.setIcon(resultColumns[i]);
                            break;
                        case "buildNo":
                            modal.setBuildNo(resultColumns[i]);
                            break;
                        case "version":
                            modal.setVersion(resultColumns[i]);
                            break;
                        case "modifiedTime":
                            modal.setModifiedTime(resultColumns[i]);
                            break;
                        case "size":
                            modal.setSize(Integer.parseInt(resultColumns[i]));
                            break;
                        case "bundle":
                            modal.setBundle(resultColumns[i]);
                            break;
                        case "seq":
                            modal.setSeq(Integer.parseInt(resultColumns[i]));
                            break;
                        case "autoDownload":
                            // Booleans here are true for any nonzero integer, unlike the "1" check
                            // in queryForFavoriteWithCategory.
                            modal.setAutoDownload(Integer.parseInt(resultColumns[i]) != 0);
                            break;
                        case "autoUpdate":
                            modal.setAutoUpdate(Integer.parseInt(resultColumns[i]) != 0);
                            break;
                        case "hidden":
                            modal.setHidden(Integer.parseInt(resultColumns[i]) != 0);
                            break;
                        case "displayType":
                            modal.setDisplayType(Integer.parseInt(resultColumns[i]));
                            break;
                        case "categoryName":
                            modal.setCategoryName(resultColumns[i]);
                            break;
                        case "oldBuildNo":
                            modal.setOldBuildNo(resultColumns[i]);
                            break;
                        case "oldVersion":
                            modal.setOldVersion(resultColumns[i]);
                            break;
                        case "isFavorite":
                            modal.setFavorite(Integer.parseInt(resultColumns[i]) != 0);
                            break;
                        case "state":
                            modal.setState(Integer.parseInt(resultColumns[i]));
                            break;
                        case "deprecated":
                            modal.setDeprecated(Integer.parseInt(resultColumns[i]) != 0);
                            break;
                        case "taskCountUrl":
                            modal.setTaskCountUrl(resultColumns[i]);
                            break;
                        case "sort":
                            // The "sort" column is stored as the module's order.
                            modal.setOrder(Integer.parseInt(resultColumns[i]));
                            break;
                        case "frequent":
                            modal.setFrequent(Integer.parseInt(resultColumns[i]) != 0);
                            break;
                        case "cornerPicAvailable":
                            modal.setCornerPicAvailable(Integer.parseInt(resultColumns[i]) != 0);
                            break;
                        case "cornerPic":
                            modal.setCornerPic(resultColumns[i]);
                            break;
                        case "modType":
                            modal.setModType(Integer.parseInt(resultColumns[i]));
                            break;
                        case "foreignUrl":
                            modal.setForeignUrl(resultColumns[i]);
                            break;
                        case "androidPackage":
                            modal.setAndroidPackage(resultColumns[i]);
                            break;
                        case "h5GuideUrl":
                            modal.setH5GuideUrl(resultColumns[i]);
                            break;
                        case "taskCount":
                            modal.setTaskCount(Integer.parseInt(resultColumns[i]));
                            break;
                        case "summary":
                            modal.setSummary(resultColumns[i]);
                            break;
                        case "seqShopping":
                            modal.setSeqShopping(Integer.parseInt(resultColumns[i]));
                            break;
                        case "extras":
                            modal.setExtras(resultColumns[i]);
                            break;
                        case "releaseNote":
                            modal.setReleaseNote(resultColumns[i]);
                            break;
                        case "forceUpdate":
                            modal.setForceUpdate(Integer.parseInt(resultColumns[i]) != 0);
                            break;
                        case "categoryAlias":
                            // The category alias selected as categoryAlias is stored in arg2.
                            modal.setArg2(resultColumns[i]);
                            break;
                    }
                }
                return modal;
            }
        });
        List<ModuleInfo> moduleInfos = grs.getResults();
        return moduleInfos;
    }


    /**
     * 查询有效的应用
     */
    public List<ModuleInfo> queryForEffective() throws SQLException {
        StringBuilder sql = new StringBuilder();
        // The INNER JOIN drops modules whose categoryName has no CategoryTable row. Categories are
        // ordered by seq ascending, the opposite of the category-grouped queries.
        sql.append("SELECT ModuleTable.*, CategoryTable.alias AS categoryAlias ")
                .append(", h5GuideUrl ")
                .append(",ModuleTable.summary ")
                .append("FROM ModuleTable INNER JOIN CategoryTable WHERE ModuleTable.categoryName = CategoryTable.name ")
                .append("AND ModuleTable.deprecated == 0 AND ModuleTable.hidden == 0 ")
                .append("ORDER BY CategoryTable.seq ASC,ModuleTable.categoryName ASC, ModuleTable.sort ASC");
        return handleEffective(sql.toString());
    }

    public List<ModuleInfo> queryForEffectiveByCategory() throws SQLException {
        StringBuilder sql = new StringBuilder();
        // This is the same join and order as queryForFavoriteWithCategory but without the
        // displayType filter. handleEffective has no cases for the c-prefixed columns, so only
        // module fields are returned and no headers are added.
        sql.append("SELECT m.* ,c.alias AS calias, c.icon AS cicon , c.name AS cname,c.seq AS cseq, c.summary AS csummary")
                .append(" FROM ModuleTable m LEFT OUTER JOIN CategoryTable c ON m.categoryName = c.name")
                .append(" WHERE hidden = 0 AND deprecated = 0")
                .append(" ORDER BY cseq DESC, cname DESC, seqShopping ASC");
        return handleEffective(sql.toString());
    }


    /**
     * 获取自动下载的应用
     */
    public List<ModuleInfo> queryForAutoDownload() throws SQLException {
        QueryBuilder<ModuleInfo, String> queryBuilder = getDao().queryBuilder();
        // Hidden modules are not excluded here, unlike in the favorite queries.
        queryBuilder.where().eq("deprecated", false)
                .and().eq("autoDownload", true);
        queryBuilder.orderBy("seq", true);
        return queryBuilder.query();
    }

    /**
     * 添加应用到我的应用
     */
    public void addFavorite(ModuleInfo item) throws SQLException {
        UpdateBuilder<ModuleInfo, String> updateBuilder = getDao()
                .updateBuilder();
        updateBuilder.where().eq("identifier", item.getIdentifier());
        updateBuilder.updateColumnValue("displayType", 2);
        updateBuilder.updateColumnValue("isFavorite", true);
        // Multiplication and modulo apply left to right, so the result is the negated milliseconds
        // reduced to the range -99,999,999..0. For example, 1,700,000,012,345 ms gives -12,345.
        // The value grows more negative as time passes and cycles every 100,000,000 ms.
        updateBuilder.updateColumnValue("seq", System.currentTimeMillis() * -1 % 100000000);
        updateBuilder.update();
    }

    /**
     * 从我的应用中删除应用
     */
    public void removeFavorite(ModuleInfo item) throws SQLException {
        UpdateBuilder<ModuleInfo, String> updateBuilder = getDao()
                .updateBuilder();
        updateBuilder.where().eq("identifier", item.getIdentifier());
        // Setting displayType to 3 drops the module from the displayType < 3 filters in the
        // favorite and auto-update queries. State is also reset to 0.
        updateBuilder.updateColumnValue("displayType", 3);
        updateBuilder.updateColumnValue("isFavorite", false);
        updateBuilder.updateColumnValue("state", 0);
        updateBuilder.update();
    }


    /**
     * 自动更新列表
     */
    public List<ModuleInfo> queryForAutoUpdate() throws SQLException {
        QueryBuilder<ModuleInfo, String> queryBuilder = getDao().queryBuilder();
        // ORMLite's and(Where, Where) takes the two clauses built in its arguments from the
        // builder, and Java evaluates them left to right. The result is (autoUpdate OR state = 5
        // OR displayType < 3) AND deprecated = false.
        Where<ModuleInfo, String> where = queryBuilder.where();
        where.and(
                where.eq("autoUpdate", true)
                        .or().eq("state", 5) // 更新状态
                        .or().lt("displayType", 3), // 近期|已收藏
                where.eq("deprecated", false)
        );
        // Non-hidden modules come first, then each group is ordered by seq from highest to lowest.
        queryBuilder.orderBy("hidden", true);
        queryBuilder.orderBy("seq", false);
        return where.query();
    }

    public void convertVersion(ModuleInfo item) {
        try {
            UpdateBuilder<ModuleInfo, String> updateBuilder = getDao().updateBuilder();
            // Copies the current version and build into the old fields. After that, insertOrUpdate
            // keeps them equal until a different build arrives. Any exception is logged and
            // swallowed.
            updateBuilder.where().eq("identifier", item.getIdentifier());
            updateBuilder.updateColumnValue("oldVersion", item.getVersion());
            updateBuilder.updateColumnValue("oldBuildNo", item.getBuildNo());
            updateBuilder.update();
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public void updateBadgeCount(String moduleIdentifier, int badgeCount) {
        try {
            UpdateBuilder<ModuleInfo, String> updateBuilder = getDao()
                    .updateBuilder();
            updateBuilder.where().eq("identifier", moduleIdentifier);
            // insertOrUpdate keeps this value across syncs, so the badge count is changed only
            // here.
            updateBuilder.updateColumnValue("taskCount", badgeCount);
            updateBuilder.update();
        } catch (Exception e) {
            MLog.e(e);
        }
    }

}
