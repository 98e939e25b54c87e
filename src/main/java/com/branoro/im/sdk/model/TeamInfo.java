package com.branoro.im.sdk.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group chat (team), as the server sends it and as stored locally (table "TeamInfo", keyed by
 * team_id). topAccount/topAppkey are the members pinned at the top of the member list.
 */
@DatabaseTable(tableName = TeamInfo.TABLE_NAME)
public class TeamInfo implements Serializable {
    public static final String TABLE_NAME = "TeamInfo";
    public static final String COLUMN_TEAM_ID = "team_id";

    @DatabaseField(id = true, columnName = COLUMN_TEAM_ID)
    private String team_id;
    @DatabaseField
    private String name;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> topAccount;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> topAppkey;

    public String getTeam_id() {
        return team_id;
    }

    public String getName() {
        return name;
    }

    public void setTopAccount(ArrayList<String> topAccount) {
        this.topAccount = topAccount;
    }

    public void setTopAppkey(ArrayList<String> topAppkey) {
        this.topAppkey = topAppkey;
    }
}
