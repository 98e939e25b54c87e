/*
 * Immutable reply to one team-info request, set once through the constructor. teamInfo, code and
 * msg are stored as given, so a reader checks result before trusting either teamInfo or the
 * failure text.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.ResultType;

/**
 * The reply to get_team: the team, or the failure (code, msg).
 */
public class GetTeamInfoEvent {
    private final ResultType result;
    private final TeamInfo teamInfo;
    private final String code;
    private final String msg;

    public GetTeamInfoEvent(ResultType result, TeamInfo teamInfo, String code, String msg) {
        this.result = result;
        this.teamInfo = teamInfo;
        this.code = code;
        this.msg = msg;
    }

    public ResultType getResult() {
        return result;
    }

    public TeamInfo getTeamInfo() {
        return teamInfo;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
