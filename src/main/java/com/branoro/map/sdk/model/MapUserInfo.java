package com.branoro.map.sdk.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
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
    private String username;
    @DatabaseField
    private String email;
    @DatabaseField
    private String positionName;
    @DatabaseField
    private String deptId;
    @DatabaseField
    private long lastLoginTime;
    /** Further fields of the server's user object (e.g. positionName), read with getExtras. */
    private JsonElement extras;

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

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getDeptId() {
        return deptId;
    }

    /** The extras as the given type; an empty one when the server sent none. */
    public <T> T getExtras(Class<T> type) {
        Gson gson = new Gson();
        T value = extras == null ? null : gson.fromJson(extras, type);
        return value != null ? value : gson.fromJson("{}", type);
    }

    public static class UserExtras {
        private String positionName;

        public String getPositionName() {
            return positionName;
        }
    }
}
