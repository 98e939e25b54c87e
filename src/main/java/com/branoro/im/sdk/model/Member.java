/*
 * Describes one team member row in the ORMLite table "Member": the account and its app, the team,
 * and text fields for join and update times, nickname, role and status. parse fills an instance
 * from an Android Cursor by matching column names. equals and hashCode treat two members as the
 * same when team, account and account app match, whatever their ids or other fields.
 */
package com.branoro.im.sdk.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = Member.TABLE_NAME)
public class Member implements Serializable {
    public static final String TABLE_NAME = "Member";

    /**
     * Generated on insert, so a new member keeps 0 until it is stored.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String account;
    @DatabaseField
    private String joined_at;
    @DatabaseField
    private String nick_in_team;
    @DatabaseField
    private String role;
    @DatabaseField
    private String status;
    @DatabaseField
    private String team_id;
    @DatabaseField
    private String updated_at;

    @DatabaseField
    private String accountApp;

    public long getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getJoined_at() {
        return joined_at;
    }

    public void setJoined_at(String joined_at) {
        this.joined_at = joined_at;
    }

    public String getNick_in_team() {
        return nick_in_team;
    }

    public void setNick_in_team(String nick_in_team) {
        this.nick_in_team = nick_in_team;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }


    public String getAccountApp() {
        return accountApp;
    }

    public void setAccountApp(String accountApp) {
        this.accountApp = accountApp;
    }

    /**
     * Builds the identifier from account and accountApp through
     * UserIdentifierInfo.ConstantPool.obtain. Any exception it throws is dropped and null is
     * returned, so callers must handle null.
     */
    public UserIdentifierInfo getIdentifier() {
        try {
            return UserIdentifierInfo.ConstantPool.obtain(getAccount(), getAccountApp());
        } catch (Exception e) {}
        return null;
    }

    /**
     * Reads every column of the cursor's current row. The caller positions the cursor, and parse
     * neither moves nor closes it. Unlisted columns are skipped and absent ones leave fields at
     * null or 0, so a query selecting only account and team_id gives a member with just those two
     * set.
     */
    public static Member parse(Cursor cursor) {
        Member member = new Member();
        for(int columnIndex = 0; columnIndex< cursor.getColumnCount(); columnIndex++){
            String columnName = cursor.getColumnName(columnIndex);
            switch (columnName){
                case "id":
                    member.setId(cursor.getInt(columnIndex));
                    break;
                case "account":
                    member.setAccount(cursor.getString(columnIndex));
                    break;
                case "joined_at":
                    member.setJoined_at(cursor.getString(columnIndex));
                    break;
                case "nick_in_team":
                    member.setNick_in_team(cursor.getString(columnIndex));
                    break;
                case "role":
                    member.setRole(cursor.getString(columnIndex));
                    break;
                case "status":
                    member.setStatus(cursor.getString(columnIndex));
                    break;
                case "team_id":
                    member.setTeam_id(cursor.getString(columnIndex));
                    break;
                case "updated_at":
                    member.setUpdated_at(cursor.getString(columnIndex));
                    break;
                case "accountApp":
                    member.setAccountApp(cursor.getString(columnIndex));
                    break;
            }
        }
        return member;
    }

    @Override
    public boolean equals(Object obj) {
        // Uses instanceof rather than an exact class test, so a subclass instance can compare
        // equal to a Member.
        if (obj instanceof Member) {
            return TextUtils.equals(getAccount(), ((Member) obj).getAccount()) &&
                    TextUtils.equals(getAccountApp(), ((Member) obj).getAccountApp()) &&
                    TextUtils.equals(getTeam_id(), ((Member) obj).getTeam_id());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Concatenates the same three fields that equals compares, so equal members hash equally.
        // A null part is appended as the text "null".
        return (getTeam_id() + getAccount() + getAccountApp()).hashCode();
    }
}
