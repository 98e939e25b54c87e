/*
 * Immutable reply to one bulletin request, set once through the constructor and read back through
 * the getters. Nothing here checks that result agrees with which fields are filled.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.type.ResultType;

/**
 * The reply to get_team_bulletin_list: the latest bulletin of a team and the count, or the failure.
 */
public class GetTeamBulletinEvent {
    private final ResultType result;
    private final BulletinInfo bulletinInfo;
    private final String teamId;
    /**
     * A primitive int, so it cannot be null: a failure reply still carries whatever number the
     * builder passed, such as 0. Readers check result before using it.
     */
    private final int totalCount;
    private final String code;
    private final String msg;

    public GetTeamBulletinEvent(ResultType result, BulletinInfo bulletinInfo, String teamId, int totalCount, String code, String msg) {
        this.result = result;
        this.bulletinInfo = bulletinInfo;
        this.teamId = teamId;
        this.totalCount = totalCount;
        this.code = code;
        this.msg = msg;
    }

    public ResultType getResult() {
        return result;
    }

    public BulletinInfo getBulletinInfo() {
        return bulletinInfo;
    }

    public String getTeamId() {
        return teamId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
