/*
 * Immutable record of one add-manager outcome, set once through the constructor and read back
 * through the getters. Nothing here checks that result agrees with which fields hold a value; the
 * builder decides that for success and for failure.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.type.ResultType;

/**
 * Accounts were made managers of a team (a notice), or the request failed (code, msg).
 */
public class AddTeamManagerEvent {
    private final ResultType result;
    private final String teamId;
    private final String from;
    private final String[] accounts;
    private final String code;
    private final String msg;

    public AddTeamManagerEvent(ResultType result, String teamId, String from, String[] accounts, String code, String msg) {
        this.result = result;
        this.teamId = teamId;
        this.from = from;
        this.accounts = accounts;
        this.code = code;
        this.msg = msg;
    }

    public ResultType getResult() {
        return result;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getFrom() {
        return from;
    }

    /**
     * Returns the very array passed to the constructor, so a change made through it is seen by
     * every holder of this event.
     */
    public String[] getAccounts() {
        return accounts;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
