/*
 * Immutable reply to one members request, set once through the constructor. memberList, code and
 * msg are stored as given, so a reader checks result to learn whether memberList or the code and
 * msg pair is the meaningful part.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.type.ResultType;

/**
 * The reply to get_team_members: the members (stored), or the failure (code, msg).
 */
public class GetTeamMembersEvent {
    private final ResultType result;
    private final MemberList memberList;
    private final String code;
    private final String msg;

    public GetTeamMembersEvent(ResultType result, MemberList memberList, String code, String msg) {
        this.result = result;
        this.memberList = memberList;
        this.code = code;
        this.msg = msg;
    }

    public ResultType getResult() {
        return result;
    }

    public MemberList getMemberList() {
        return memberList;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
