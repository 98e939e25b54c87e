package com.branoro.groups;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.activity.ChatActivity;
import com.branoro.activity.CreateGroupActivity;
import com.branoro.activity.GroupJoinActivity;
import com.branoro.bean.ContactBean;
import com.branoro.bean.GroupBean;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.model.UserInfo;
import com.branoro.database.McDatabaseHelper;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.im.ImTestSupport;
import com.branoro.im.sdk.MIMClient;
import com.branoro.bean.SyncImBean;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.network.IMRequest;
import com.branoro.model.GroupMemberSortModel;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.stub.ImServer;
import com.branoro.stub.MamServer;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Groups and discussions against the IM stand-in, with people of their own (gc_*) in the organisation table. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    private ImServer server;

    @Before
    public void login() throws Exception {
        server = ImTestSupport.loginAlice();
        OrganizationUserDao.getInstance().getDao();
        for (String[] person : new String[][]{{"gc_wang", "王五", "Engineer"}, {"gc_li", "李四", null}}) {
            McDatabaseHelper.getHelper().getWritableDatabase().execSQL(
                    "INSERT INTO OrganizationUserTable (uid, appkey, cn, positionname) VALUES (?, ?, ?, ?)",
                    new Object[]{person[0], null, person[1], person[2]});
        }
    }

    @After
    public void stop() throws Exception {
        McDatabaseHelper.getHelper().getWritableDatabase().delete("OrganizationUserTable", "uid LIKE 'gc_%'", null);
        ImTestSupport.stop(server);
    }

    /** The + menu's group chat: two people chosen, the group is titled by the names in pinyin order and its chat opens. */
    @Test
    public void createGroupOpensItsChat() throws Exception {
        CreateGroupActivity activity = Robolectric.buildActivity(CreateGroupActivity.class,
                new Intent().putExtra("from", "MESSAGE")).setup().get();
        ListView list = activity.findViewById(R.id.create_group_people);
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).matches("王五|李四")) {
                list.setItemChecked(i, true);
            }
        }
        activity.findViewById(R.id.create_group_ok).performClick();

        Intent chat = ImTestSupport.await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String teamId = chat.getStringExtra(ChatActivity.EXTRA_SID);
        TeamInfo team = MIMClient.getManager(GroupChatManager.class).getTeamInfoLocal(teamId);
        assertNotNull(team);
        // the user's own name (the MAM user's, else the IM account) has no pinyin, so it sorts first; at most 15 characters
        UserInfo me = CommonApplication.getAppContext().getMcUser();
        String title = (me != null ? me.getCn() : "alice") + "、李四、王五";
        assertEquals(title.substring(0, Math.min(15, title.length())), team.getName());
        assertEquals(true, activity.isFinishing());
    }

    /**
     * A group's card code (scanned: extra sid): the server's name for it, the application sent, and once the owner
     * lets alice in (the invitation notice) the group's chat opens; the code of a group she is in opens its chat at once.
     */
    @Test
    public void joinGroupByItsCode() throws Exception {
        GroupJoinActivity join = Robolectric.buildActivity(GroupJoinActivity.class, new Intent().putExtra("sid", "t-200")).setup().get();
        TextView name = join.findViewById(R.id.group_join_name);
        TextView state = join.findViewById(R.id.group_join_state);
        ImTestSupport.await(() -> "Design Team".contentEquals(name.getText()));
        join.findViewById(R.id.group_join_apply).performClick();
        ImTestSupport.await(() -> join.getString(R.string.group_join_applied).contentEquals(state.getText()));
        assertEquals(false, join.findViewById(R.id.group_join_apply).isEnabled());

        server.deliver("alice", new JSONObject().put("mid", "n-join").put("sId", "t-200").put("fId", "bob").put("type", 2)
                .put("subType", 1).put("scene", "team").put("body", "{\"team_id\":\"t-200\",\"name\":\"Design Team\"}")
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("timestamp_u", "000000"));
        Intent chat = ImTestSupport.await(() -> shadowOf(join).getNextStartedActivity());
        assertEquals("t-200", chat.getStringExtra(ChatActivity.EXTRA_SID));
        assertEquals(true, join.isFinishing());

        GroupJoinActivity again = Robolectric.buildActivity(GroupJoinActivity.class, new Intent().putExtra("sid", "t-200")).setup().get();
        assertEquals("t-200", shadowOf(again).getNextStartedActivity().getStringExtra(ChatActivity.EXTRA_SID));
    }

    /** An unknown group's code: the server's reason, and nothing to apply to. */
    @Test
    public void joinUnknownGroup() throws Exception {
        GroupJoinActivity join = Robolectric.buildActivity(GroupJoinActivity.class, new Intent().putExtra("sid", "t-none")).setup().get();
        TextView state = join.findViewById(R.id.group_join_state);
        ImTestSupport.await(() -> "no team t-none".contentEquals(state.getText()));
        assertEquals(false, join.findViewById(R.id.group_join_apply).isEnabled());
    }

    /** The group head: fetched from the contacts server for the sid, then read from the cache (and the stored row). */
    @Test
    public void teamHeaderIsFetchedAndCached() throws Exception {
        MamServer mam = AppStart.startMam();
        java.lang.reflect.Field instance = ContactBean.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // its REST client keeps the host of the first test that used it
        try {
            GroupBean groups = GroupBean.getInstance(RuntimeEnvironment.getApplication());
            assertNull(groups.getTeamHeaderUrl("t-head"));
            groups.refreshTeamHeader("t-head");
            assertEquals("http://127.0.0.1/heads/t-head.png", ImTestSupport.await(() -> groups.getTeamHeaderUrl("t-head")));
        } finally {
            mam.stop();
        }
    }

    /** The member list of a created team: org people by name and position, the others by account. */
    @Test
    public void memberListNamesMembersFromTheOrganisation() throws Exception {
        GroupBean groups = GroupBean.getInstance(RuntimeEnvironment.getApplication());
        List<TeamInfo> created = new ArrayList<>();
        groups.createGroup(Arrays.asList(UserIdentifierInfo.ConstantPool.obtain("gc_wang", null),
                UserIdentifierInfo.ConstantPool.obtain("gc_nobody", null)), "alice", "alice", new SyncImBean.Callback<TeamInfo>() {
            @Override
            public void onSuccess(TeamInfo team) {
                created.add(team);
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        String teamId = ImTestSupport.await(() -> created.isEmpty() ? null : created.get(0).getTeam_id());
        MIMClient.getManager(ChatManager.class).sendBytes(IMRequest.prepare("get_team_members", new JSONObject().put("team_id", teamId)));

        List<Member> members = ImTestSupport.await(() -> groups.getMembersByTeamId(teamId));
        List<String> shown = new ArrayList<>();
        for (GroupMemberSortModel model : groups.listGroupMember(members)) {
            shown.add(model.getMember().getAccount() + "=" + model.getSortModel().getName() + "/" + model.getSortModel().getPositionName());
        }
        assertEquals(Arrays.asList("alice=alice/null", "gc_wang=王五/Engineer", "gc_nobody=gc_nobody/null"), shown);
    }
}
