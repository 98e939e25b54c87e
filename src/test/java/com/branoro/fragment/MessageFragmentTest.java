/*
 * Checks the message tab's "+" shortcut popup of MainActivity under Robolectric, after a login
 * against the stub MAM server that setUp starts and tearDown stops once AppStart.reset has run.
 * The first test logs in through LoginBean and builds the activity itself with an
 * ActivityController, which tearDown winds down. The second logs in through AppStart.loginToMain
 * with an IM server in place. Results are read from Robolectric shadows (latest popup window,
 * queued started-activity intents) and from sticky EventBus events. The main looper is idled after
 * each click so the UI work it queued runs before anything is checked.
 */
package com.branoro.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.branoro.activity.ChatActivity;
import com.branoro.activity.MainActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.LoginBean;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.McLoginEvent;
import com.branoro.im.ImTestSupport;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.PrivateGroupEvent;
import com.branoro.model.OrganizationUser;
import com.branoro.stub.ImServer;
import com.branoro.stub.MamServer;
import com.branoro.type.LoginType;
import com.branoro.type.MainFromType;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab's "+" button opens the shortcut menu; "My computer" opens the chat with oneself. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    /**
     * Used to build the intent and to reach the shadows that record popups and started activities.
     */
    private Application app;
    private MamServer server;
    /**
     * Set only by the first test; it stays null in the other, so tearDown skips the lifecycle
     * wind-down there.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppStart.startMam();
    }

    @After
    public void tearDown() {
        // Takes the activity through pause, stop and destroy before app state is reset.
        if (controller != null) controller.pause().stop().destroy();
        AppStart.reset();
        server.stop();
    }

    @Test
    public void addButtonShowsMenuAndMyComputerOpensSelfChat() throws Exception {
        // The login finishes asynchronously, and its end is marked by a sticky McLoginEvent on the
        // default EventBus.
        LoginBean.getInstance().doLogin("alice", "alice1234");
        // Polls at most 200 times, each idling 50 ms of looper time and sleeping 50 ms, so about
        // 10 s of wall time; nothing fails here on timeout, the later asserts do.
        for (int i = 0; i < 200 && EventBus.getDefault().getStickyEvent(McLoginEvent.class) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Written to ConfigBean before setup() so the values are in place while MainActivity and
        // its tabs are created.
        for (String flag : new String[]{"user_first_message", "user_first_contact", "user_first_found", "user_first_me"}) {
            ConfigBean.getInstance().config(flag, true);
        }
        // The "from" extra marks the activity as reached by login; setup() runs it through create,
        // start and resume.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("from", MainFromType.LOGIN)).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the click the most recently shown popup is the shortcut menu.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        RecyclerView rows = popup.getContentView().findViewById(R.id.recyclerView);
        List<String> texts = AppStart.texts(rows);
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.session_shortcut_new_groupchat)));
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.session_shortcut_new_scan)));
        // indexOf gives -1 when the label is missing, hence the check; the index doubles as a
        // child index only while every row is laid out.
        int myPc = texts.indexOf(main.getString(R.string.session_shortcut_new_file_tran));
        assertTrue(texts.toString(), myPc >= 0);

        rows.getChildAt(myPc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!popup.isShowing());
        // Started activities queue up, so intents are drained until one targets ChatActivity; chat
        // ends null if none does.
        Intent chat = shadowOf(app).getNextStartedActivity();
        while (chat != null && !ChatActivity.class.getName().equals(chat.getComponent().getClassName())) {
            chat = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(chat);
        // The self-chat's session id is the user's own id twice, joined by '|', and its uid is
        // that same user.
        assertEquals("alice|alice", chat.getStringExtra(ChatActivity.EXTRA_SID));
        assertEquals("alice", chat.getStringExtra(ChatActivity.EXTRA_UID));
    }

    /**
     * A private group notice of the IM server (subType 15) that came before the screen was opened: the + menu's
     * Private group lists the group with who added the user, named from the directory.
     */
    @Test
    public void privateGroupListsTheGroupToldOf() throws Exception {
        ImServer im = new ImServer(0);
        // The property must be set before login so the IM client connects to this server.
        System.setProperty(MIMClient.SERVER_PROPERTY, im.address());
        LoginBean.loginType = LoginType.IM;
        try {
            MainActivity main = AppStart.loginToMain();
            // Waits until the server reports the user synced, so the notice delivered below
            // reaches a connected client.
            ImTestSupport.await(() -> im.isSynced("alice"));
            // The directory entry lets the group listing show the adder by display name (cn)
            // rather than by uid.
            OrganizationUserDao.getInstance().getDao().create(new com.google.gson.Gson().fromJson(
                    "{uid:'bob',cn:'Bob Example',appkey:''}", OrganizationUser.class));
            // The notice has type 2 and subType 15; sId and the body's id both name the group,
            // account names the adder, and the body travels as a JSON string; the timestamp is in
            // seconds.
            im.deliver("alice", new JSONObject().put("mid", "n-pg").put("sId", "pg-7").put("fId", "bob").put("type", 2)
                    .put("subType", 15).put("body", new JSONObject().put("id", "pg-7").put("account", "bob").put("app_key", "").toString())
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("timestamp_u", "000000"));
            // The client posts a sticky PrivateGroupEvent once it has handled the notice, so the
            // menu is opened only after that.
            ImTestSupport.await(() -> EventBus.getDefault().getStickyEvent(PrivateGroupEvent.class));

            main.findViewById(R.id.btn_add).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView rows = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView);
            rows.getChildAt(AppStart.texts(rows).indexOf(main.getString(R.string.session_shortcut_new_private_group))).performClick();
            android.app.Activity groups = AppStart.follow(shadowOf(app).getNextStartedActivity());
            // The listed line joins the group id with the adder's directory name.
            assertTrue(AppStart.texts(groups.getWindow().getDecorView()).contains("pg-7 (added by Bob Example)"));
        } finally {
            // In finally, so the IM server is stopped even when an assertion fails.
            ImTestSupport.stop(im);
        }
    }
}
