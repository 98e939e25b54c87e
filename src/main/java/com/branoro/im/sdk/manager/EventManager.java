/*
 * Declares one post method for each server outcome or notice that the SDK turns into an app event.
 * Replies to team requests carry a ResultType plus the server's code and msg. Notices carry the
 * ids of the team and of who acted, and received messages come with the batch's TidInfo.
 */
package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.events.FileEvent;
import com.branoro.im.sdk.events.CacheInfoEvent;
import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.TidInfo;
import com.branoro.im.sdk.type.ResultType;

import java.util.List;

/**
 * Turns what the IM server sends into the SDK's events for the app.
 */
public interface EventManager {

    void postAuthSuccessEvent();

    /**
     * code and msg are as the server sent them.
     */
    void postAuthFailedEvent(String code, String msg);

    /** The user was logged out by the server: from (who/where), reason (as sent), statusCode (StatusCode). */
    void postAuthKickedEvent(String from, String reason, String statusCode);

    void postCacheInfoEvent(CacheInfoEvent event);

    void postMessageReceivedEvent(List<IMMessage> messages, TidInfo tidInfo);

    /**
     * Sessions read elsewhere as a whole; the overload below names one message of one session.
     */
    void postMessageMineReadEvent(String[] sids);

    void postMessageMineReadEvent(String mid, String sid);

    void postMessageReadStatusChangeEvent(IMMessage message);

    void postAVChatGroupNoticeEvent(IMMessage message);

    /**
     * Only whether the team share file exists is passed.
     */
    void postCheckFileExistEvent(boolean exists);

    /** A file transfer event (FileEvent and its kinds). */
    void postFileEvent(FileEvent event);

    void postTeamCreatedEvent(TeamInfo teamInfo);

    void postGetTeamInfoEvent(ResultType result, TeamInfo teamInfo, String code, String msg);

    void postGetTeamMembersEvent(ResultType result, MemberList memberList, String code, String msg);

    void postGetTeamBulletinEvent(ResultType result, BulletinInfo bulletinInfo, String teamId, int totalCount, String code, String msg);

    void postGroupBulletAddEvent(ResultType result, String account, String teamId, BulletinInfo bulletinInfo, String code, String msg);

    void postAddTeamManagerEvent(ResultType result, String teamId, String from, String[] accounts, String code, String msg);

    /**
     * Unlike adding managers, removal carries no result or server code.
     */
    void postRemoveTeamManagerEvent(String teamId, String from, String[] accounts);

    void postApplyTeamEvent(ResultType result, String teamId, String code, String msg);

    void postUpdateTeamTaskmngEvent(String id, String taskmngId, String from, String error);

    void postTeamJoinEvent(TeamInfo teamInfo, IMMessage notice);

    void postTeamQuitEvent(String teamId, String from, String teamName, String nickInTeam);

    void postTeamMemberAddEvent(String account, String teamId, String teamName, String fApp, String nickInTeam);

    void postGroupDismissEvent(String from, String teamId, String teamName);

    void postTeamInfoChangeEvent(TeamInfo teamInfo);

    /**
     * from and to are the previous and the new team owner.
     */
    void postGroupCreatorChangeEvent(String from, String to, String teamId);
}
