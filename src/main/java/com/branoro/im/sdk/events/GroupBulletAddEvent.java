/*
 * Immutable reply to one add-bulletin request, set once through the constructor and read back
 * through the getters. The account, team id and bulletin are stored as given, with no check
 * against result.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.type.ResultType;

/**
 * The reply to add_team_bulletin: the added bulletin, or the failure (code, msg).
 */
public class GroupBulletAddEvent {
    private final ResultType result;
    private final String account;
    private final String teamId;
    /**
     * Only the builder decides what is passed here, so on failure this can hold anything, null
     * included; read result first.
     */
    private final BulletinInfo bulletinInfo;
    private final String code;
    private final String msg;

    public GroupBulletAddEvent(ResultType result, String account, String teamId, BulletinInfo bulletinInfo, String code, String msg) {
        this.result = result;
        this.account = account;
        this.teamId = teamId;
        this.bulletinInfo = bulletinInfo;
        this.code = code;
        this.msg = msg;
    }

    public ResultType getResult() {
        return result;
    }

    public String getAccount() {
        return account;
    }

    public String getTeamId() {
        return teamId;
    }

    public BulletinInfo getBulletinInfo() {
        return bulletinInfo;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
