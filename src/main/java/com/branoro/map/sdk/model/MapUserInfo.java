package com.branoro.map.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The logged-in MAM user, as returned by the login call and stored in UserTable.
 */
@DatabaseTable(tableName = "UserTable")
public class MapUserInfo {
    @DatabaseField(id = true)
    private String uid;
    @DatabaseField
    private String name;
    @DatabaseField
    private String sex;
    @DatabaseField
    private long lastLoginTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
