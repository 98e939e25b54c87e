package com.branoro.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.branoro.im.sdk.MIMClient;
import com.branoro.stub.ImServer;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        AppStart.reset();
        server.close();
        System.clearProperty(MIMClient.SERVER_PROPERTY);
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
}
