/*
 * Immutable reply to one apply-to-join request, set once through the constructor. teamId, code and
 * msg are stored as given, so which of them are null on success or on failure depends on whoever
 * builds the event.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.type.ResultType;

/**
 * The reply to apply_team: the team applied to, or the failure (code, msg).
 */
public class ApplyTeamEvent {
    private final ResultType result;
    private final String teamId;
    private final String code;
    private final String msg;

    public ApplyTeamEvent(ResultType result, String teamId, String code, String msg) {
        this.result = result;
        this.teamId = teamId;
        this.code = code;
        this.msg = msg;
    }

    public ResultType getResult() {
        return result;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
