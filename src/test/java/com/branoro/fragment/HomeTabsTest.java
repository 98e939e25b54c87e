package com.branoro.fragment;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.branoro.activity.LoginActivity;
import com.branoro.activity.MainActivity;
import com.branoro.stub.MamServer;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tabs of a MainActivity reached by a MAM login (alice) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    private MamServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startMam();
        main = AppStart.loginToMain();
    }

    @After
    public void tearDown() {
        AppStart.reset();
        server.stop();
    }

    /** Taps the tab and waits (up to 5 s) until the shown tab's texts contain the given one; returns them. */
    private List<String> open(int tabId, String expected) throws InterruptedException {
        main.findViewById(tabId).performClick();
        List<String> texts = null;
        for (int i = 0; i < 50 && (texts == null || !texts.contains(expected)); i++) {
            Thread.sleep(i == 0 ? 0 : 100);
            shadowOf(Looper.getMainLooper()).idle();
            texts = AppStart.texts(home().getCurFragment().getView());
        }
        return texts;
    }

    private HomeFragment home() {
        return (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main);
    }

    /** Contact groups and their members come from the organisation stand-in (stubs/server/org.json). */
    @Test
    public void contactsTabShowsContactGroups() throws Exception {
        List<String> texts = open(R.id.contact_rbtn, "Colleagues");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Colleagues", "Bob Example")));
    }

    /** Favourite apps (displayType below 3) of the MAM stand-in's widget list (stubs/server/apps.json). */
    @Test
    public void appsTabShowsFavouriteApps() throws Exception {
        List<String> texts = open(R.id.app_rbtn, "Expenses");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Expenses", "Leave")));
        assertFalse(texts.contains("Survey"));
    }

    @Test
    public void meTabShowsUserName() throws Exception {
        assertTrue(open(R.id.me_rbtn, "Alice Example").contains("Alice Example"));
    }

    /** The me tab shows the head photo that the MAM server's avatar call names (org.json's headPhoto). */
    @Test
    public void meTabShowsUserHead() throws Exception {
        open(R.id.me_rbtn, "Alice Example");
        android.widget.ImageView head = main.findViewById(R.id.nav_head_img);
        // the default head is a shape; the photo loaded from the avatar's URL (the server's head/alice.png) a bitmap
        assertTrue(AppStart.idleUntil(() -> head.getDrawable() instanceof android.graphics.drawable.BitmapDrawable));
    }

    /** The message tab comes first; found and back to messages keep one fragment per tab. */
    @Test
    public void tabsSwitch() throws Exception {
        Fragment messages = home().getCurFragment();
        assertTrue(messages instanceof MessageFragment);
        assertTrue(open(R.id.found_rbtn, "Discover").contains("Discover"));
        assertTrue(home().getCurFragment() instanceof FoundFragment);
        assertTrue(messages.isHidden());
        open(R.id.message_rbtn, "Messages");
        assertSame(messages, home().getCurFragment());
        assertTrue(home().getCurFragment().isVisible());
    }
}
