package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.TeamInfo;

/**
 * A team's settings changed: the stored team as it is now.
 */
public class TeamInfoChangeEvent {
    private final TeamInfo teamInfo;

    public TeamInfoChangeEvent(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
    }

    public TeamInfo getTeamInfo() {
        return teamInfo;
    }
}
