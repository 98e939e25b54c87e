/*
 * Forwards SDK happenings to the app as event objects. Most methods write one debug line through
 * the private log helper and then post a new event on the default EventBus. The three auth methods
 * instead hand an AuthEvent to MIMClient.onAuthEvent, and the kicked case disconnects first. A
 * received batch is handled in a fixed order: its tids go to TidManager and its messages to
 * SessionManager before the MessageReceivedEvent is posted. The file-exists check and the taskmng
 * update are only logged, and the cache and file events are posted as given without a log line.
 */
package com.branoro.im.sdk.impl;

import com.branoro.im.sdk.events.FileEvent;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AVChatGroupNoticeEvent;
import com.branoro.im.sdk.events.AddTeamManagerEvent;
import com.branoro.im.sdk.events.ApplyTeamEvent;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.events.GetTeamBulletinEvent;
import com.branoro.im.sdk.events.GetTeamInfoEvent;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.GroupBulletAddEvent;
import com.branoro.im.sdk.events.GroupCreatorChangedEvent;
import com.branoro.im.sdk.events.GroupDismissEvent;
import com.branoro.im.sdk.events.RemoveTeamManagerEvent;
import com.branoro.im.sdk.events.TeamInfoChangeEvent;
import com.branoro.im.sdk.events.TeamJoinEvent;
import com.branoro.im.sdk.events.TeamMemberAddEvent;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.im.sdk.events.CacheInfoEvent;
import com.branoro.im.sdk.events.MessageMineReadEvent;
import com.branoro.im.sdk.events.MessageReadStatusChangeEvent;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.SessionManager;
import com.branoro.im.sdk.manager.TidManager;
import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.TidInfo;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.im.sdk.type.ResultType;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;

/**
 * Posts the SDK's events on the default EventBus. Login outcomes are sticky AuthEvents (a screen
 * registering later still sees the last one); the settings sync posts its CacheInfoEvent; received
 * messages, read states, team notices and team request replies post their events (each also
 * logged); a received batch's tids are stored.
 */
public class EventManagerImpl implements EventManager {

    @Override
    public void postAuthSuccessEvent() {
        // Only the type is set; a success carries no code or message.
        MIMClient.onAuthEvent(new AuthEvent(AuthType.LOGIN_SUCCESS));
    }

    @Override
    public void postAuthFailedEvent(String code, String msg) {
        // The server's code and msg pass through unchanged, so subscribers can tell failures apart
        // by code.
        MIMClient.onAuthEvent(new AuthEvent(AuthType.LOGIN_FAILED, code, msg));
    }

    /** The connection is closed before the event, so nothing more is read for the kicked user. */
    @Override
    public void postAuthKickedEvent(String from, String reason, String statusCode) {
        MIMClient.disconnect();
        // The constructor takes statusCode before from and reason, the reverse of this method's
        // order; for example postAuthKickedEvent(f, r, s) builds AuthEvent(KICKED, s, f, r).
        MIMClient.onAuthEvent(new AuthEvent(AuthType.KICKED, statusCode, from, reason));
    }

    @Override
    public void postCacheInfoEvent(CacheInfoEvent event) {
        // The caller builds the event; no log line is written here.
        EventBus.getDefault().post(event);
    }

    @Override
    public void postMessageReceivedEvent(List<IMMessage> messages, TidInfo tidInfo) {
        // messages must not be null, since its size is read before anything else.
        log("received " + messages.size() + " messages");
        // Tids are stored and sessions updated before the post below, so any subscriber is called
        // only after both updates have returned.
        MIMClient.getManager(TidManager.class).add(tidInfo);
        MIMClient.getManager(SessionManager.class).updateByMessages(messages);
        EventBus.getDefault().post(new MessageReceivedEvent(messages, tidInfo));
    }

    @Override
    public void postMessageMineReadEvent(String[] sids) {
        log("read elsewhere: sessions " + Arrays.toString(sids));
        // A null mid marks the event as covering whole sessions rather than one message.
        EventBus.getDefault().post(new MessageMineReadEvent(sids, null));
    }

    @Override
    public void postMessageMineReadEvent(String mid, String sid) {
        log("read elsewhere: message " + mid + " of " + sid);
        // The single sid is wrapped in a one-element array so both overloads post the same event
        // type; (m1, s1) posts sids [s1] with mid m1.
        EventBus.getDefault().post(new MessageMineReadEvent(new String[]{sid}, mid));
    }

    @Override
    public void postMessageReadStatusChangeEvent(IMMessage message) {
        // message must not be null; its read ids are logged in their stored form.
        log("message " + message.getMid() + " read by " + message.getReadIds());
        EventBus.getDefault().post(new MessageReadStatusChangeEvent(message));
    }

    @Override
    public void postAVChatGroupNoticeEvent(IMMessage message) {
        log("AV chat notice " + message.getMid());
        EventBus.getDefault().post(new AVChatGroupNoticeEvent(message));
    }

    @Override
    public void postFileEvent(FileEvent event) {
        // Posted as given, with no log line.
        EventBus.getDefault().post(event);
    }

    @Override
    public void postCheckFileExistEvent(boolean exists) {
        // Only logged: no event is posted, so no EventBus subscriber hears of this result.
        log("team share file exists: " + exists);
    }

    @Override
    public void postTeamCreatedEvent(TeamInfo teamInfo) {
        // A null teamInfo is logged as null and is still posted inside the event.
        log("team created " + (teamInfo == null ? null : teamInfo.getTeam_id()));
        EventBus.getDefault().post(new TeamCreatedEvent(teamInfo));
    }

    @Override
    public void postGetTeamInfoEvent(ResultType result, TeamInfo teamInfo, String code, String msg) {
        // Only the outcome, code and msg are logged; the teamInfo itself is left out of the log.
        log("get_team " + result + " " + code + " " + msg);
        EventBus.getDefault().post(new GetTeamInfoEvent(result, teamInfo, code, msg));
    }

    @Override
    public void postGetTeamMembersEvent(ResultType result, MemberList memberList, String code, String msg) {
        log("get_team_members " + result + " " + code + " " + msg);
        EventBus.getDefault().post(new GetTeamMembersEvent(result, memberList, code, msg));
    }

    @Override
    public void postGetTeamBulletinEvent(ResultType result, BulletinInfo bulletinInfo, String teamId, int totalCount, String code, String msg) {
        // The bulletin itself is not logged, only its team, the total count and the outcome.
        log("get_team_bulletin_list " + result + " " + teamId + " " + totalCount + " " + code + " " + msg);
        EventBus.getDefault().post(new GetTeamBulletinEvent(result, bulletinInfo, teamId, totalCount, code, msg));
    }

    @Override
    public void postGroupBulletAddEvent(ResultType result, String account, String teamId, BulletinInfo bulletinInfo, String code, String msg) {
        log("add_team_bulletin " + result + " " + teamId + " " + code + " " + msg);
        EventBus.getDefault().post(new GroupBulletAddEvent(result, account, teamId, bulletinInfo, code, msg));
    }

    @Override
    public void postAddTeamManagerEvent(ResultType result, String teamId, String from, String[] accounts, String code, String msg) {
        // Arrays.toString shows the account names rather than the array's identity, and prints
        // null for a null array.
        log("team managers added " + result + " " + teamId + " " + Arrays.toString(accounts) + " " + code + " " + msg);
        EventBus.getDefault().post(new AddTeamManagerEvent(result, teamId, from, accounts, code, msg));
    }

    @Override
    public void postRemoveTeamManagerEvent(String teamId, String from, String[] accounts) {
        log("team managers removed " + teamId + " " + Arrays.toString(accounts));
        // Unlike the add above, the removal carries no result or server code and is posted as a
        // plain notice.
        EventBus.getDefault().post(new RemoveTeamManagerEvent(teamId, from, accounts));
    }

    @Override
    public void postApplyTeamEvent(ResultType result, String teamId, String code, String msg) {
        log("apply_team " + result + " " + teamId + " " + code + " " + msg);
        EventBus.getDefault().post(new ApplyTeamEvent(result, teamId, code, msg));
    }

    @Override
    public void postUpdateTeamTaskmngEvent(String id, String taskmngId, String from, String error) {
        // Only logged, and from is left out of the line; nothing is posted.
        log("update_team_taskmng " + id + " " + taskmngId + " " + error);
    }

    @Override
    public void postTeamJoinEvent(TeamInfo teamInfo, IMMessage notice) {
        log("joined team " + (teamInfo == null ? null : teamInfo.getTeam_id()));
        // The notice message goes only into the event, not into the log.
        EventBus.getDefault().post(new TeamJoinEvent(teamInfo, notice));
    }

    @Override
    public void postTeamQuitEvent(String teamId, String from, String teamName, String nickInTeam) {
        log("left team " + teamId + " by " + from);
        EventBus.getDefault().post(new TeamQuitEvent(teamId, from, teamName, nickInTeam));
    }

    @Override
    public void postTeamMemberAddEvent(String account, String teamId, String teamName, String fApp, String nickInTeam) {
        log("member " + account + " joined " + teamId);
        EventBus.getDefault().post(new TeamMemberAddEvent(account, teamId, teamName, fApp, nickInTeam));
    }

    @Override
    public void postGroupDismissEvent(String from, String teamId, String teamName) {
        log("team dismissed " + teamId + " by " + from);
        EventBus.getDefault().post(new GroupDismissEvent(from, teamId, teamName));
    }

    @Override
    public void postTeamInfoChangeEvent(TeamInfo teamInfo) {
        log("team changed " + (teamInfo == null ? null : teamInfo.getTeam_id()));
        EventBus.getDefault().post(new TeamInfoChangeEvent(teamInfo));
    }

    @Override
    public void postGroupCreatorChangeEvent(String from, String to, String teamId) {
        // Logged as the previous owner, an arrow, then the new one; the event takes from, to and
        // teamId in that order.
        log("team " + teamId + " owner " + from + " -> " + to);
        EventBus.getDefault().post(new GroupCreatorChangedEvent(from, to, teamId));
    }

    private static void log(String text) {
        // Every event line gets the same prefix and is written at debug level.
        MLog.d("IM event: " + text);
    }
}
