/*
 * Tracks the user's teams and sends team requests. A concurrent in-memory set of team ids answers
 * exists without a query, while the TeamInfo DAO holds the stored rows. Saving adds an id to the
 * set only after its row is written. Removal drops it from the set before deleting the team row
 * and then its members. Requests go out through MIMClient.send: the share-file check registers its
 * callback by sequence number first, and the other two return whether the bytes were sent.
 */
package com.branoro.im.sdk.impl;

import com.branoro.im.sdk.MIMClient;

import com.branoro.im.sdk.network.IMCallBack;
import com.branoro.im.sdk.network.IMCallBackMap;
import com.branoro.im.sdk.network.IMRequest;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.dao.DaoFactory;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.model.request.AddTeamShareFileReq;
import com.branoro.im.sdk.network.IMRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user's teams: rows of table "TeamInfo" (with their members in "Member") plus the ids of
 * teams the user joined whose row may not be stored yet.
 */
public class GroupChatManagerImpl implements GroupChatManager {
    /**
     * Filled by saveTeamInfo and addCacheTeamid and emptied by removeTeamLocal. It lives only in
     * memory, so after a restart exists falls back to the DAO for every team.
     */
    private final Set<String> teamIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /** EXIST when cached or stored, NOT_EXIST when neither, UNKNOWN when the table cannot be read. */
    @Override
    public State exists(String teamId) {
        if (teamId == null) {
            return State.NOT_EXIST;
        }
        if (teamIds.contains(teamId)) {
            return State.EXIST;
        }
        try {
            return DaoFactory.getTeamInfoDao().queryForTeamId(teamId) != null ? State.EXIST : State.NOT_EXIST;
        } catch (SQLException e) {
            MLog.e(e);
            return State.UNKNOWN;
        }
    }

    @Override
    public TeamInfo getTeamInfoLocal(String teamId) {
        try {
            return DaoFactory.getTeamInfoDao().queryForTeamId(teamId);
        } catch (SQLException e) {
            MLog.e(e);
            return null;
        }
    }

    @Override
    public void saveTeamInfo(TeamInfo teamInfo) {
        if (teamInfo == null || teamInfo.getTeam_id() == null) {
            return;
        }
        try {
            DaoFactory.getTeamInfoDao().createOrUpdate(teamInfo);
            // Added only after createOrUpdate returns, so a failed write leaves the set as it was.
            teamIds.add(teamInfo.getTeam_id());
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    @Override
    public void removeTeamLocal(String teamId) {
        // Dropped first, so exists stops answering from the set even when the deletes below fail.
        // A failure in deleteById also skips the member deletion, because both share one try.
        teamIds.remove(teamId);
        try {
            DaoFactory.getTeamInfoDao().deleteById(teamId);
            DaoFactory.getGroupMemberDao().deleteTeam(teamId);
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    @Override
    public void addCacheTeamid(String teamId) {
        if (teamId != null) {
            teamIds.add(teamId);
        }
    }

    @Override
    public void checkFileExist(String teamId, String taskId, IMCallBack<Boolean> callBack) {
        IMRequest request = IMRequest.prepareCheckTeamShareFile(teamId, taskId);
        // Registered under the request's sq before sending; the pop below takes it out again when
        // nothing was sent.
        IMCallBackMap.put(request.getSq(), callBack);
        if (!MIMClient.send(request.toBytes())) {
            IMCallBackMap.pop(request.getSq());
            // No reply will come: the caller hears it here, as the one-to-one check does without its client.
            throw new RuntimeException("IM is not connected!");
        }
    }
    /**
     * Each member becomes {account, app_key}. The result is whether the request was sent, not
     * whether the team was made. A JSONException surfaces as IllegalArgumentException, and with
     * org.json a null head or title leaves its key out.
     */
    public boolean createGroup(List<UserIdentifierInfo> members, String head, String uid, String title) {
        try {
            JSONArray list = new JSONArray();
            for (UserIdentifierInfo member : members) {
                list.put(new JSONObject().put("account", member.getAccount()).put("app_key", member.getAppKey()));
            }
            JSONObject data = new JSONObject().put("owner", uid).put("name", title).put("head", head).put("members", list);
            return MIMClient.send(IMRequest.prepare("create_team", data));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public boolean addTeamShareFile(AddTeamShareFileReq request) {
        // The request's own JSON becomes the data; false means the bytes were not sent.
        return MIMClient.send(IMRequest.prepare("add_team_sharefile", request.toJson()));
    }
}
