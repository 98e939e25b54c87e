/*
 * Carries a team's member list in one of two forms. One is parsed Member objects from the JSON key
 * memberlist. The other is a raw JSON string, cached in local settings under the team id and
 * parsed back on demand.
 */
package com.branoro.im.sdk.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SettingManager;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.List;

public class MemberList implements Serializable {

    private String team_id;

    private String timetag;

    /**
     * Stores under whatever team_id holds at this moment, so team_id is expected to be set first.
     */
    public void setMemberList(String memberList) {
        this.memberList = memberList;
        MIMClient.getManager(SettingManager.class).saveLocal(team_id, memberList);
    }

    public String getMemberListStr() {
        return memberList;
    }
    private String memberList;

    @SerializedName("memberlist")
    private List<Member> members;

    public void setMemberList(List<Member> members) {
        this.members = members;
    }

    /**
     * Prefers the parsed list and only falls back to the stored string for team_id when that list
     * is null.
     */
    public List<Member> getMemberList() {
        if (members != null) {
            return members;
        } else {
            return getMemberList(team_id);
        }
    }

    public static List<Member> getMemberList(String team_id) {
        // Lenient reading accepts loosely formed JSON. A missing stored value or any parse failure
        // is logged and yields null.
        try {
            String memberListStr = MIMClient.getManager(SettingManager.class).getLocal(team_id);
            JsonReader jsonReader = new JsonReader(new StringReader(memberListStr));
            jsonReader.setLenient(true);
            Type listType = new TypeToken<List<Member>>(){}.getType();
            return new Gson().fromJson(jsonReader, listType);
        } catch (Exception e) {
            MLog.e(e);
        }
        return null;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getTimetag() {
        return timetag;
    }

    public void setTimetag(String timetag) {
        this.timetag = timetag;
    }
}
