package com.branoro.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The name and head picture URL of a person (uid), as the contacts server tells them (getPersonalExtInfo); kept in
 * the current user's database (UserHeadDao) and loaded into views by the avatar loader (UserHeadUrlLoader).
 */
@DatabaseTable(tableName = "UserHeadInfo")
public class UserHeadInfo {
    @DatabaseField(id = true)
    private String uid;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String headUrl;

    public UserHeadInfo() {
    }

    public UserHeadInfo(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    /** Glide's cache key of the picture: a person whose head URL became known loads afresh. */
    public String getCacheKey() {
        return "head:" + uid + ":" + headUrl;
    }
}
