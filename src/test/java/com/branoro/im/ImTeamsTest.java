/*
 * Checks team handling in the IM client: group notices delivered by the test ImServer, the team
 * chat screen, and replies to team requests. Each test starts from alice's login, during which the
 * server's pushed invitation stores team t-100; tests wait for that team before going on. notice
 * delivers a type 2 team notice from bob for t-100 with the current time in seconds, and the
 * subType picks the kind. Replies to get_team_members and get_team arrive as EventBus events,
 * which the two subscribers append to one shared list.
 */
package com.branoro.im;

import android.content.Intent;

import com.branoro.activity.ChatActivity;
import com.branoro.activity.ChatSettingActivity;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.GetTeamInfoEvent;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.network.IMRequest;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.stub.ImServer;
import com.yonghui.zsyh.AppStart;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Teams against the IM stand-in: group notices (ResponseHandler.handlerNotice), team replies and members. */
@RunWith(RobolectricTestRunner.class)
public class ImTeamsTest {
    private ImServer server;
    /**
     * Both event types go into this one list in arrival order; teamRepliesStoreMembers reads them
     * by index, so it must send its two requests one after the other and wait in between.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void login() throws Exception {
        server = ImTestSupport.loginAlice();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() throws Exception {
        ImTestSupport.stop(server);
    }

    @Subscribe
    public void onEvent(GetTeamMembersEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(GetTeamInfoEvent event) {
        events.add(event);
    }

    /**
     * The body is serialized to a string because messages carry their body as JSON text. scene
     * "team" and type 2 mark a group notice, and subType selects the kind: 3 join, 7 settings, 6
     * dismiss.
     */
    private void notice(String mid, int subType, JSONObject body) throws Exception {
        server.deliver("alice", new JSONObject().put("mid", mid).put("sId", "t-100").put("fId", "bob").put("fName", "Bob Example")
                .put("type", 2).put("subType", subType).put("scene", "team").put("body", body.toString())
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("timestamp_u", "000000"));
    }

    /**
     * The invitation pushed at login (stubs/server/messages.json) stores the team; a settings notice renames it in the
     * open team chat; the dismiss notice closes that chat, removes the team and lands in the user's "team" session.
     */
    @Test
    public void groupNoticesKeepTeamsAndCloseTheirChat() throws Exception {
        GroupChatManager teams = MIMClient.getManager(GroupChatManager.class);
        // await returns the team info only once the login invitation has stored it; getName is
        // then read from that row.
        assertEquals("Project Team", ImTestSupport.await(() -> teams.getTeamInfoLocal("t-100")).getName());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_SID, "t-100").putExtra(ChatActivity.EXTRA_NAME, "Project Team");
        // setup drives the activity to resumed, so it is open while the notices arrive.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // a member's joining shows as its notice text (GroupUtil.getNotice)
        notice("n-join", 3, new JSONObject().put("team_id", "t-100").put("from", "carol").put("nick_in_team", "Carol").put("teamname", "Project Team"));
        ImTestSupport.await(() -> AppStart.texts(chat.findViewById(com.yonghui.zsyh.R.id.chat_list)).contains("Carol joined the group"));

        // The new team info is nested in the body as a string, under "teaminfo".
        notice("n-modify", 7, new JSONObject().put("teaminfo", new JSONObject().put("team_id", "t-100").put("name", "Launch Team").toString()));
        // Searches the whole window rather than the chat list, since the renamed team name shows
        // outside the message list.
        ImTestSupport.await(() -> AppStart.texts(chat.getWindow().getDecorView()).contains("Launch Team"));

        notice("n-dismiss", 6, new JSONObject().put("team_id", "t-100").put("from", "bob").put("teamname", "Launch Team"));
        // The dismiss notice makes the open chat of t-100 finish.
        ImTestSupport.await(chat::isFinishing);
        assertNull(teams.getTeamInfoLocal("t-100"));
        // the notice is stored after the chat is told to close
        assertEquals("n-dismiss", ImTestSupport.await(() -> {
            // The dismiss notice is filed under alice's "team|alice" session, not under t-100.
            List<IMMessage> stored = MIMClient.getManager(MessageManager.class).queryBySid("team|alice");
            return stored.isEmpty() ? null : stored.get(0).getMid();
        }));
    }

    /** The group chat's settings button opens the member list: the server's members, the owner marked. */
    @Test
    public void chatSettingsListGroupMembers() throws Exception {
        // Waits for the stored team so that the chat opened for t-100 is treated as a group.
        ImTestSupport.await(() -> MIMClient.getManager(GroupChatManager.class).getTeamInfoLocal("t-100"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(ChatActivity.EXTRA_SID, "t-100");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        chat.findViewById(com.yonghui.zsyh.R.id.chat_setting).performClick();
        // Robolectric only records the start caused by the click, so the settings screen is built
        // from the captured intent.
        Intent next = ImTestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ChatSettingActivity settings = Robolectric.buildActivity(ChatSettingActivity.class, next).setup().get();
        // The owner is marked by the "(owner)" suffix after the account name.
        ImTestSupport.await(() -> AppStart.texts(settings.getWindow().getDecorView()).containsAll(Arrays.asList("Project Team", "bob (owner)", "alice")));
    }

    /** get_team_members stores the team's members (rows and the raw list under the team id); an unknown team fails. */
    @Test
    public void teamRepliesStoreMembers() throws Exception {
        ChatManager chat = MIMClient.getManager(ChatManager.class);
        // Sends a raw request (id 71) over the client's own connection; the reply comes back as a
        // GetTeamMembersEvent.
        chat.sendBytes(new IMRequest(71, "get_team_members", new JSONObject().put("team_id", "t-100")).toBytes());
        GetTeamMembersEvent members = (GetTeamMembersEvent) ImTestSupport.await(() -> events.isEmpty() ? null : events.get(0));
        assertEquals(ResultType.SUCCESS, members.getResult());
        List<String> accounts = new ArrayList<>();
        for (Member member : MemberList.getMemberList("t-100")) accounts.add(member.getAccount() + "/" + member.getRole());
        // Members keep the server's order and numeric roles: bob with role 1, alice with role 3.
        assertEquals("[bob/1, alice/3]", accounts.toString());

        chat.sendBytes(new IMRequest(72, "get_team", new JSONObject().put("team_id", "t-404")).toBytes());
        // Index 1 is the reply to the second request, which asks for the team t-404 that the
        // server does not know.
        GetTeamInfoEvent team = (GetTeamInfoEvent) ImTestSupport.await(() -> events.size() < 2 ? null : events.get(1));
        assertEquals(ResultType.FAIL, team.getResult());
        // The failure keeps the server's error code as a string.
        assertEquals("404", team.getCode());
    }
}
