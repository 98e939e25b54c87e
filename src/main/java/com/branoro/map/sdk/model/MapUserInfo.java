package com.branoro.map.sdk.model;

import com.branoro.utils.JsonParcelable;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The logged-in MAM user, as returned by the login call and stored in UserTable.
 */
@DatabaseTable(tableName = "UserTable")
public class MapUserInfo extends JsonParcelable {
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
    @DatabaseField
    private String mobile;
    @DatabaseField
    private String deptName;
    @DatabaseField
    private String fullDeptName;
    @DatabaseField
    private String address;
    @DatabaseField
    private String avatar;
    /** What a caller keeps with the user (the web side: its organisation record); not stored or sent. */
    public transient Object arg;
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

    public String getMobile() {
        return mobile;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getFullDeptName() {
        return fullDeptName;
    }

    public String getAddress() {
        return address;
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

    public String getPositionName() {
        return positionName;
    }

    public String getAvatar() {
        return avatar;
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
        private String employeeNumber;

        public String getEmployeeNumber() {
            return employeeNumber;
        }

        public String getPositionName() {
            return positionName;
        }
    }

    /** Parcelled as its JSON form (it crosses to the web process through IApplication). */
    public static final Creator<MapUserInfo> CREATOR = creator(MapUserInfo.class);
}
