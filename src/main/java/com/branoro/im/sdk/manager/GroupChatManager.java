package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.network.IMCallBack;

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

    /** Asks the IM server whether the team's shared file is still there; the answer goes to callBack. */
    void checkFileExist(String teamId, String taskId, IMCallBack<Boolean> callBack);
}
