/*
 * Holds one team's id, name and two lists of member accounts and app keys. ORMLite maps it to a
 * table keyed by team_id, with each list stored as a single serialized column. It is also a
 * Parcelable: writeToParcel writes the four fields, and CREATOR reads them back in the same order.
 */
package com.branoro.im.sdk.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group chat (team), as the server sends it and as stored locally (table "TeamInfo", keyed by
 * team_id). topAccount/topAppkey are the members pinned at the top of the member list.
 */
@DatabaseTable(tableName = TeamInfo.TABLE_NAME)
public class TeamInfo implements Serializable, Parcelable {
    public static final String TABLE_NAME = "TeamInfo";
    public static final String COLUMN_TEAM_ID = "team_id";

    /**
     * team_id is the primary key, so storing a TeamInfo with an existing id replaces that row
     * rather than adding a second one.
     */
    @DatabaseField(id = true, columnName = COLUMN_TEAM_ID)
    private String team_id;
    @DatabaseField
    private String name;
    /**
     * DataType.SERIALIZABLE stores the whole ArrayList as one serialized column, so the list
     * cannot be queried element by element.
     */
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

    /**
     * Keeps the caller's list itself, so later changes the caller makes to that list show up here.
     */
    public void setTopAccount(ArrayList<String> topAccount) {
        this.topAccount = topAccount;
    }

    public void setTopAppkey(ArrayList<String> topAppkey) {
        this.topAppkey = topAppkey;
    }

    // Crosses the AIDL boundary (web IIM) as a Parcelable.
    public static final Creator<TeamInfo> CREATOR = new Creator<TeamInfo>() {
        @Override
        public TeamInfo createFromParcel(Parcel in) {
            // The reads must stay in the exact order of writeToParcel (id, name, topAccount,
            // topAppkey), since a Parcel holds no field names.
            TeamInfo team = new TeamInfo();
            team.team_id = in.readString();
            team.name = in.readString();
            team.topAccount = in.createStringArrayList();
            team.topAppkey = in.createStringArrayList();
            return team;
        }

        @Override
        public TeamInfo[] newArray(int size) {
            return new TeamInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(team_id);
        dest.writeString(name);
        dest.writeStringList(topAccount);
        dest.writeStringList(topAppkey);
    }
}
