package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;

/**
 * The user was added to a team (invited into it): the stored team and the notice.
 */
public class TeamJoinEvent {
    private final TeamInfo teamInfo;
    private final IMMessage notice;

    public TeamJoinEvent(TeamInfo teamInfo, IMMessage notice) {
        this.teamInfo = teamInfo;
        this.notice = notice;
    }

    public TeamInfo getTeamInfo() {
        return teamInfo;
    }

    public IMMessage getNotice() {
        return notice;
    }
}
