package com.branoro.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The head picture URL of a team (sid), kept in the current user's database.
 */
@DatabaseTable(tableName = "TeamHeaderInfo")
public class TeamHeaderInfo {
    @DatabaseField(id = true)
    private String sid;
    @DatabaseField
    private String headerUrl;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }
}
