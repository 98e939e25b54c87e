package com.branoro.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.branoro.bean.SessionBean;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.stub.ImServer;
import com.drarezo.weex.WXPageActivity;
import com.taobao.weex.WXSDKInstance;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact chooser after an IM login (alice) against the IM stand-in, whose offline messages make the recent chats. */
@RunWith(RobolectricTestRunner.class)
public class ContactChooserTest {
    private ImServer server;

    @Before
    public void setUp() throws Exception {
        server = new ImServer(0);
        System.setProperty(MIMClient.SERVER_PROPERTY, server.address());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.LOGIN_PERMISSIONS);
    }

    @After
    public void tearDown() throws Exception {
        com.branoro.im.ImTestSupport.stop(server);
    }

    /**
     * People are checked on the recent one-to-one chats page; the choice stays while the groups page shows the user's
     * groups, and OK returns it under the keys the callers read (jids and mips: uids; EXTRA_CHOOSE_USER: the users as JSON).
     */
    @Test
    public void choosePeopleFromRecentChats() throws Exception {
        MainActivity main = AppStart.loginToMain();
        assertTrue(AppStart.idleUntil(() -> server.isSynced("alice")));
        main.startActivityForResult(new Intent(main.getPackageName() + ".ContactChooserActivity")
                .putExtra("isChoonse", true).putExtra("isSingle", false).putExtra("cancelAble", true), 1);
        ContactChooserActivity chooser = (ContactChooserActivity) AppStart.follow(shadowOf(main).getNextStartedActivity());
        View root = chooser.getWindow().getDecorView();
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(root, "Bob Example") != null));
        ListView list = chooser.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("OK (1)", ((android.widget.TextView) chooser.findViewById(R.id.chooser_ok)).getText().toString());
        chooser.findViewById(R.id.chooser_tab_groups).performClick();
        // the groups page lists the user's groups: the IM server's invitation made alice a member of t-100
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(root, "Project Team") != null));
        chooser.findViewById(R.id.chooser_ok).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        assertArrayEquals(new String[]{"bob"}, (String[]) result.getSerializableExtra("jids"));
        // a share (ConnectCommonPlugin) reads the people chosen under mips
        assertArrayEquals(new String[]{"bob"}, result.getStringArrayExtra("mips"));
        assertTrue(result.getStringExtra("EXTRA_CHOOSE_USER"), result.getStringExtra("EXTRA_CHOOSE_USER").contains("\"uid\":\"bob\""));
    }

    /** The user's own chat (alice|alice) is listed only when the caller passes canChooseOwn, as the web and Weex pickers do. */
    @Test
    public void ownChatListedOnlyWhenTheCallerAllowsIt() throws Exception {
        MainActivity main = AppStart.loginToMain();
        assertTrue(AppStart.idleUntil(() -> server.isSynced("alice")));
        MIMClient.getManager(ChatManager.class).sendText("alice|alice", "Note to self");
        IMSession self = com.branoro.im.ImTestSupport.await(() -> {
            for (IMSession session : SessionBean.getInstance().queryForShow()) {
                if ("alice|alice".equals(session.getSid())) return session;
            }
            return null;
        });
        assertEquals("alice", self.getUid());
        for (boolean own : new boolean[]{false, true}) {
            main.startActivityForResult(new Intent(main.getPackageName() + ".ContactChooserActivity").putExtra("canChooseOwn", own), 1);
            View root = AppStart.follow(shadowOf(main).getNextStartedActivity()).getWindow().getDecorView();
            assertTrue(AppStart.idleUntil(() -> AppStart.findText(root, "Bob Example") != null));
            assertEquals(own, AppStart.findText(root, "alice|alice") != null);
        }
    }

    /**
     * A Weex page's mcShare opens the chooser with its ShareInfo (actionType SHARE); tapping Bob's chat sends the share
     * into it, the page gets the chosen uids and the chat shows the shared link.
     */
    @Test
    public void shareFromAPageGoesIntoTheChosenChat() throws Exception {
        MainActivity main = AppStart.loginToMain();
        assertTrue(AppStart.idleUntil(() -> server.isSynced("alice")));
        WXPageActivity page = Robolectric.buildActivity(WXPageActivity.class, new Intent(main, WXPageActivity.class)
                .setData(android.net.Uri.parse("http://127.0.0.1/home.js"))).setup().get();
        List<Object> answers = new CopyOnWriteArrayList<>();
        WXSDKInstance instance = ReflectionHelpers.getField(page, "mInstance");
        instance.callModuleMethod("WXCommonModule", "mcShare", new JSONArray(Arrays.asList(
                JSON.parseObject("{\"title\":\"Leave\",\"url\":\"http://127.0.0.1/leave\"}"))), answers::add);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(AppStart.idleUntil(() -> (started[0] = shadowOf(page).getNextStartedActivityForResult()) != null));
        ContactChooserActivity chooser = Robolectric.buildActivity(ContactChooserActivity.class, new Intent(started[0].intent)).setup().get();
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(chooser.getWindow().getDecorView(), "Bob Example") != null));
        ListView list = chooser.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(AppStart.idleUntil(chooser::isFinishing));
        shadowOf(page).receiveResult(started[0].intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertTrue(AppStart.idleUntil(() -> !answers.isEmpty()));
        assertEquals("[\"bob\"]", answers.get(0).toString());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(main, ChatActivity.class)
                .putExtra(ChatActivity.EXTRA_UID, "bob")).setup().get();
        assertTrue(AppStart.idleUntil(() -> AppStart.texts(chat.findViewById(R.id.chat_list)).contains("[Link] Leave http://127.0.0.1/leave")));
    }
}
