/*
 * Tests the to-do centre (WaitDoMessageActivity), filled with portal data from the stub MAM
 * server, reached both from the apps tab and from the to-do entry of the chat list. Each test logs
 * in, follows the started intent into the activity, and polls with AppFragmentTest.await or
 * ImTestSupport.await until the data has arrived. rowOf finds a list row by its text, page picks a
 * tab's fragment by its TYPE argument, and dragUp sends the touch sequence that loads the next
 * page.
 */
package com.branoro.fragment;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.branoro.activity.MainActivity;
import com.branoro.activity.WaitDoMessageActivity;
import com.branoro.activity.WebActivity;
import com.branoro.im.ImTestSupport;
import com.branoro.im.sdk.model.IMSessionManager;
import com.branoro.stub.MamServer;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.branoro.fragment.AppFragmentTest.await;
import static com.branoro.fragment.AppFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The to-do centre (WaitDoMessageActivity) of alice, from the portal stand-in (stubs/server/portal.json). */
@RunWith(RobolectricTestRunner.class)
public class WaitDoMessageTest {
    private MamServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startMam();
    }

    @After
    public void tearDown() {
        AppStart.reset();
        server.stop();
    }

    private WaitDoMessageActivity openFromAppsTab() throws Exception {
        MainActivity main = (MainActivity) AppStart.loginAlice();
        main.findViewById(R.id.app_rbtn).performClick();
        AppFragment apps = (AppFragment) ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main)).getCurFragment();
        // The badge reading 9 shows the portal counts have arrived before the entry is tapped.
        await(() -> "9".equals(apps.waitDoCount.getText().toString()));
        apps.waitDoLayout.performClick();
        return (WaitDoMessageActivity) AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The chat list's topped to-do entry opens the to-do centre; back from it, the entry counts what is to do. */
    @Test
    public void chatListToDoEntryOpensCentreAndCounts() throws Exception {
        MainActivity main = (MainActivity) AppStart.loginAlice();
        // ImTestSupport.await is used here for its value: it waits until rowOf finds the entry row
        // and returns that row.
        View entry = ImTestSupport.await(() -> rowOf(main.getWindow().getDecorView(), "待办消息"));
        entry.performClick();
        WaitDoMessageActivity activity = (WaitDoMessageActivity) AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        await(() -> AppStart.texts(activity.getWindow().getDecorView()).contains("待办(9)"));
        activity.onBackPressed();
        // The row is looked up again on every poll, since the list may rebind it after returning;
        // the wait ends once it shows the count 9.
        ImTestSupport.await(() -> {
            View row = rowOf(main.getWindow().getDecorView(), "待办消息");
            return row != null && AppStart.texts(row).contains("9");
        });
    }

    /** The row of a list (a child of a RecyclerView) that shows the text, or null. */
    private static View rowOf(View view, String text) {
        // Only direct children of a RecyclerView can match, and texts covers their descendants
        // too; the search is depth first, so the first match in child order wins.
        if (view.getParent() instanceof RecyclerView && AppStart.texts(view).contains(text)) return view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View row = rowOf(((android.view.ViewGroup) view).getChildAt(i), text);
            if (row != null) return row;
        }
        return null;
    }

    /** The tab's page of the given type (1 to do, 2 to read, 99 done). */
    private static WaitDoMessageFragment page(WaitDoMessageActivity activity, int type) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Pages are told apart by the int stored under "TYPE" in their arguments.
            if (fragment instanceof WaitDoMessageFragment && fragment.getArguments().getInt("TYPE") == type) {
                return (WaitDoMessageFragment) fragment;
            }
        }
        // Throwing AssertionError fails the calling test when the activity holds no such page.
        throw new AssertionError("no page of type " + type);
    }

    /** A drag up at the bottom of the list, as a finger would make it. */
    private static void dragUp(View layout) {
        // All four events share down time t, and event times step by 10 ms.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // Starts 10 px above the bottom; the finger moves up 20 px, then 250 px, and is lifted 300
        // px above the start.
        float y = layout.getHeight() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 20, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 250, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    /**
     * The tabs count the to-do and to-read items; the to-do list comes 7 rows a page and the next page is loaded
     * at the bottom; a row opens its link in WebActivity with the privacy flag; a row without a link only tells so.
     */
    @Test
    public void todoCentreCountsPagesAndOpensItems() throws Exception {
        WaitDoMessageActivity activity = openFromAppsTab();
        await(() -> AppStart.texts(activity.getWindow().getDecorView()).contains("待办(9)"));
        assertTrue(AppStart.texts(activity.getWindow().getDecorView()).contains("待阅(2)"));
        // The IM session's unread count matches the to-do total of 9.
        assertEquals(9, IMSessionManager.getInstance().getImSession().getUnread());

        WaitDoMessageFragment todo = page(activity, 1);
        // The first to-do page holds 7 rows.
        await(() -> todo.dataList.size() == 7);
        RecyclerView list = todo.mRecycleView;
        // Scrolls to the seventh and last loaded row, then idles, so the list sits at its bottom
        // when the drag comes.
        list.scrollToPosition(6);
        shadowOf(Looper.getMainLooper()).idle();
        dragUp(todo.smartRefreshLayout);
        // The next page adds the remaining 2 rows, giving 9, so the last one is at index 8.
        await(() -> todo.dataList.size() == 9);
        assertEquals("Sign delivery note", todo.dataList.get(8).subject);

        // Back at the top so the first row's view exists for row to find and click.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        row(list, "Approve travel request").performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://portal.example/todo/t1", web.getStringExtra("url"));
        // The privacy extra must be true; false is the default if it is absent.
        assertTrue(web.getBooleanExtra("privacy", false));

        activity.findViewById(R.id.wait_read_btn).performClick();
        // The to-read page holds 2 items, matching its tab count.
        WaitDoMessageFragment toRead = page(activity, 2);
        await(() -> toRead.dataList.size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        row(toRead.mRecycleView, "Read the quarterly report").performClick();
        assertEquals("链接有问题", ShadowToast.getTextOfLatestToast());
        // peekNextStartedActivity leaves the queue as it is; no activity may have started for a
        // row without a link.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }
}
