package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.network.IMCallBack;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.model.request.AddTeamShareFileReq;

import java.util.List;

/**
 * The user's group chats (teams) kept locally.
 */
public interface GroupChatManager {

    /** Whether a team is known locally. */
    enum State {
        EXIST,
        NOT_EXIST,
        UNKNOWN
    }

    State exists(String teamId);

    /** The stored team, or null. */
    TeamInfo getTeamInfoLocal(String teamId);

    void saveTeamInfo(TeamInfo teamInfo);

    /** Forgets the team and its members locally. */
    void removeTeamLocal(String teamId);

    /** Notes a team the user is in (before or without its row being stored). */
    void addCacheTeamid(String teamId);

    /**
     * Asks the IM server whether the team's shared file is still there; the answer goes to callBack. Throws when it
     * cannot be asked (no connection).
     */
    void checkFileExist(String teamId, String taskId, IMCallBack<Boolean> callBack);
    /**
     * Asks the server to create a team of the members (the creator uid among them) with the head picture and
     * title; the reply (create_team) stores the team and posts TeamCreatedEvent. False when not connected.
     */
    boolean createGroup(List<UserIdentifierInfo> members, String head, String uid, String title);

    /** Registers a file sent to a team as one of the team's shared files. */
    boolean addTeamShareFile(AddTeamShareFileReq request);
}
