/*
 * Stores string key-value settings in the configinfo table and reads them back from one shared
 * instance. Writes go through an ORMLite DAO upsert, and reads use raw SQLite queries that return
 * the first matching value. Keys starting with "user_" are scoped to a user id, so the same key
 * can hold one value per uid. Typed setters and getters convert to and from the stored string.
 */
package com.branoro.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.McConfigDatabaseHelper;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.ConfigInfo;

import java.sql.SQLException;

public class ConfigBean {

    static private ConfigBean configBean;
    private static final String sql = "SELECT config_value FROM `configinfo` WHERE `config_key` = ? limit 1";
    private static final String userCaseSql = "SELECT config_value FROM `configinfo` WHERE `config_key` = ? and `uid` = ? limit 1";

    public static ConfigBean getInstance() {
        if (configBean == null) {
            configBean = new ConfigBean();
        }

        return configBean;
    }


    /**
     * These three overloads decide user scoping from the key prefix through isUserCase.
     */
    public boolean config(String key, Integer value) {
        return config(key, value, isUserCase(key));
    }

    public boolean config(String key, Boolean value) {
        return config(key, value, isUserCase(key));
    }

    public boolean config(String key, String value) {
        return config(key, value, isUserCase(key));
    }

    /**
     * value + "" turns 5 into "5" and turns null into the text "null".
     */
    public boolean config(String key, Integer value, boolean isUserCase) {
        return config(key, value + "", isUserCase);
    }

    public boolean config(String key, Boolean value, boolean isUserCase) {
        return config(key, value + "", isUserCase);
    }

    /**
     * Finds the first row with this key, also matched on the current last uid when user-scoped. It
     * then updates that row's value or creates a new ConfigInfo and saves it with createOrUpdate.
     * It returns false only when an SQLException occurs.
     */
    public boolean config(String key, String value, boolean isUserCase) {
        try {
            Dao<ConfigInfo, Integer> configInfoIntegerDao = McConfigDatabaseHelper.getHelper().getDao(ConfigInfo.class);
            Where<ConfigInfo, Integer> where = configInfoIntegerDao.queryBuilder().where().eq("config_key", key);
            if (isUserCase) {
                where = where.and().eq("uid", CommonApplication.getAppContext().getLastUid());
            }
            ConfigInfo origin = where.queryForFirst();
            if (origin == null) {
                origin = new ConfigInfo(key, value);
            } else {
                origin.setValue(value);
            }
            // The uid is written on new rows as well as found ones, so a newly created user row is
            // tied to the current last uid.
            if (isUserCase) {
                origin.setUid(CommonApplication.getAppContext().getLastUid());
            }
            configInfoIntegerDao.createOrUpdate(origin);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A missing value (null from get) or a non-numeric value fails inside the try and falls back
     * to -1, the same result as a stored "-1".
     */
    public int getInt(String key) {
        try {
            return Integer.parseInt(get(key));
        } catch (Exception ignored) {
        }
        return -1;
    }

    public String get(String key) {
        return get(key, null);
    }

    public String get(String key, String defaultValue) {
        return get(key, defaultValue, isUserCase(key));
    }

    public String get(String key, String defaultValue, boolean isUserCase) {
        Cursor cursor = null;
        try {
            String uid = null;
            if (isUserCase) {
                // Starts from the stored sys_last_login_uid, which is read unscoped because that
                // key lacks the user_ prefix. It then prefers the app's last uid and then
                // MapSDK's. If all of them are empty, defaultValue is returned without querying.
                uid = get("sys_last_login_uid");
                if (!TextUtils.isEmpty(CommonApplication.getAppContext().getLastUid())) {
                    uid = CommonApplication.getAppContext().getLastUid();
                } else if (!TextUtils.isEmpty(MapSDK.getUid())) {
                    uid = MapSDK.getUid();
                }
                if (TextUtils.isEmpty(uid)) {
                    return defaultValue;
                }
            }

            // Arguments are bound rather than concatenated, and only the first column of at most
            // one row is read. No row, or any exception, yields defaultValue.
            final SQLiteDatabase database = McConfigDatabaseHelper.getHelper().getReadableDatabase();
            if (isUserCase) {
                cursor = database.rawQuery(userCaseSql, new String[]{key, uid});
            } else {
                cursor = database.rawQuery(sql, new String[]{key});
            }
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            // The cursor is closed whether the read returned early, found nothing or threw. Close
            // errors are logged, not rethrown.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }
        return defaultValue;
    }

    /**
     * Clearing stores an empty string instead of deleting the row, so a later get returns ""
     * rather than defaultValue.
     */
    public void clear(String... keys) {
        for (String key : keys) {
            config(key, "");
        }
    }


    /**
     * The prefix test is case-sensitive: "user_theme" is per-user but "User_theme" is not. A null
     * key throws here.
     */
    private boolean isUserCase(String key) {
        return key.startsWith("user_");
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case, so a missing or null value gives
     * false.
     */
    public boolean getBoolean(String key) {
        return Boolean.valueOf(get(key));
    }
}
