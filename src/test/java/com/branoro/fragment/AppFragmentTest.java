package com.branoro.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.activity.MainActivity;
import com.branoro.activity.WaitDoMessageActivity;
import com.branoro.activity.WebActivity;
import com.branoro.bean.AppBean;
import com.branoro.bean.LoginBean;
import com.branoro.common.sdk.util.URL;
import com.branoro.im.ImTestSupport;
import com.branoro.im.sdk.MIMClient;
import com.branoro.map.sdk.MapSDK;
import com.branoro.stub.ImServer;
import com.branoro.stub.MailServer;
import com.branoro.stub.MamServer;
import com.branoro.type.AppSortMode;
import com.branoro.type.LoginType;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The apps tab (AppFragment) of alice's MAM login against the stand-in servers (apps.json, portal.json). */
@RunWith(RobolectricTestRunner.class)
public class AppFragmentTest {
    /** The web host's module screen: registered here so that the hand-over to it can be seen. */
    static final ComponentName MODULE_WEB = new ComponentName(RuntimeEnvironment.getApplication(), "com.branoro.activity.ModuleWebActivity");

    private MamServer server;
    private ImServer im;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startMam();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(MODULE_WEB);
    }

    @After
    public void tearDown() throws Exception {
        AppBean.getInstance().setMode(AppSortMode.CATEGORY_YES);
        if (im != null) ImTestSupport.stop(im);
        else AppStart.reset();
        server.stop();
    }

    /** Waits (up to 10 s, running the main looper with its clock moving on) until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        assertTrue("condition not met in time", condition.call());
    }

    private AppFragment openAppsTab() throws Exception {
        main = (MainActivity) AppStart.loginAlice();
        main.findViewById(R.id.app_rbtn).performClick();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main);
        AppFragment apps = (AppFragment) home.getCurFragment();
        await(() -> AppStart.texts(apps.getView()).contains("Expenses"));
        return apps;
    }

    /** The apps tab after the IM login (the app's default login type) against the IM stand-in. */
    private AppFragment openAppsTabAfterImLogin() throws Exception {
        LoginBean.loginType = LoginType.IM;
        im = new ImServer(0);
        System.setProperty(MIMClient.SERVER_PROPERTY, im.address());
        return openAppsTab();
    }

    /** The grid row that shows the text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStart.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + AppStart.texts(list));
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The favourites, the to-do and unread-mail counts and a module's badge come from the servers; a tap opens the
     * module in the web host (a web-address module's page is its foreignUrl, on the stand-in), the news link, the
     * mailbox's address (from the portal) and a banner open WebActivity, the to-do box the to-do centre.
     */
    @Test
    public void appsTabShowsFavouritesCountsAndOpensThem() throws Exception {
        AppFragment apps = openAppsTab();
        await(() -> "9".equals(apps.waitDoCount.getText().toString()) && "2".equals(apps.emailCount.getText().toString()));
        await(() -> AppStart.texts(row(apps.mRecyclerView, "Expenses")).contains("4"));

        row(apps.mRecyclerView, "Expenses").performClick();
        Intent module = nextStarted();
        assertEquals(MODULE_WEB, module.getComponent());
        assertEquals("com.branoro.expenses", module.getStringExtra("identifier"));
        com.branoro.activity.ModuleWebActivity page = (com.branoro.activity.ModuleWebActivity) AppStart.follow(module);
        await(() -> URL.resolve("https://portal.example/apps/expenses").equals(page.getCordovaWebView().getUrl()));

        apps.newsBanner.performClick();
        Intent news = nextStarted();
        assertEquals(WebActivity.class.getName(), news.getComponent().getClassName());
        assertTrue(news.getStringExtra("url"), news.getStringExtra("url").contains("/sys/news/mobile/"));
        assertTrue(news.getStringExtra("url"), news.getStringExtra("url").endsWith("access_token=" + MapSDK.getAccessToken()));

        apps.emailLayout.performClick();
        java.util.concurrent.atomic.AtomicReference<Intent> mail = new java.util.concurrent.atomic.AtomicReference<>();
        await(() -> {
            Intent next = nextStarted();
            if (next != null) mail.set(next);
            return mail.get() != null;
        });
        assertTrue(mail.get().getStringExtra("url").endsWith(MailServer.WEBMAIL + "?user=alice@corp.example"));

        ViewGroup banners = apps.bv_main;
        await(() -> banners.getChildCount() > 0 && banners.getChildAt(0).getTag() != null
                && "Welcome".equals(((com.branoro.widget.banner.BannerViewOneAdapter.BannerItem) banners.getChildAt(0).getTag()).title));
        banners.getChildAt(0).performClick();
        assertEquals("https://portal.example/news/welcome", nextStarted().getStringExtra("url"));

        apps.waitDoLayout.performClick();
        assertEquals(WaitDoMessageActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** After the IM login a module's badge comes too: the MAM server takes the token that login handed out. */
    @Test
    public void moduleBadgeAfterImLogin() throws Exception {
        AppFragment apps = openAppsTabAfterImLogin();
        await(() -> AppStart.texts(row(apps.mRecyclerView, "Expenses")).contains("4"));
    }

    /** After the IM login the portal's calls and the News link carry the token that login handed out. */
    @Test
    public void newsLinkAndToDoListAfterImLogin() throws Exception {
        AppFragment apps = openAppsTabAfterImLogin();
        apps.newsBanner.performClick();
        assertTrue(nextStarted().getStringExtra("url").endsWith("access_token=" + MIMClient.getIMUserInfo().getAccessToken()));
        apps.waitDoLayout.performClick();
        Activity todo = AppStart.follow(nextStarted());
        await(() -> AppStart.texts(todo.getWindow().getDecorView()).contains("Approve travel request"));
    }

    /**
     * Without categories (sort mode CATEGORY_NONE) the Edit button turns on edit mode: a dragged module keeps its
     * new place once Save has sent the order to the server and the grid is synced again; Cancel restores the
     * order; a module is deleted after the confirmation.
     */
    @Test
    public void editModeReordersAndDeletes() throws Exception {
        AppBean.getInstance().setMode(AppSortMode.CATEGORY_NONE);
        AppFragment apps = openAppsTab();
        assertTrue(order(apps).toString(), order(apps).indexOf("Expenses") < order(apps).indexOf("Leave"));
        java.lang.reflect.Field field = AppFragment.class.getDeclaredField("mAppGridAdapter");
        field.setAccessible(true);
        com.branoro.adapter.AppGridAdapter grid = (com.branoro.adapter.AppGridAdapter) field.get(apps);

        apps.manageButton.performClick();
        assertEquals(View.VISIBLE, apps.cancelBtn.getVisibility());
        dragExpensesAfterLeave(grid);
        apps.cancelBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(order(apps).toString(), order(apps).indexOf("Expenses") < order(apps).indexOf("Leave"));

        apps.manageButton.performClick();
        dragExpensesAfterLeave(grid);
        apps.manageButton.performClick();
        await(() -> server.called("widget/favorite/sort") && order(apps).indexOf("Leave") >= 0
                && order(apps).indexOf("Leave") < order(apps).indexOf("Expenses"));

        apps.manageButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(apps.mRecyclerView, "Leave").findViewById(R.id.del_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> server.called("widget/favorite/remove") && !order(apps).contains("Leave"));
        assertTrue(order(apps).contains("Expenses"));
    }

    /** A change of sort mode sets the grid up again for that mode, without the last mode's divider and drag helper. */
    @Test
    public void sortModeChangeDropsTheLastModesDecorations() throws Exception {
        AppBean.getInstance().setMode(AppSortMode.CATEGORY_NONE);
        AppFragment apps = openAppsTab();
        assertEquals(2, apps.mRecyclerView.getItemDecorationCount()); // the divider and the drag helper
        AppBean.getInstance().setMode(AppSortMode.CATEGORY_YES);
        org.greenrobot.eventbus.EventBus.getDefault().post(AppSortMode.CATEGORY_YES);
        assertEquals(1, apps.mRecyclerView.getItemDecorationCount()); // the sticky grid's pinned header
        AppBean.getInstance().setMode(AppSortMode.CATEGORY_NONE);
        org.greenrobot.eventbus.EventBus.getDefault().post(AppSortMode.CATEGORY_NONE);
        assertEquals(2, apps.mRecyclerView.getItemDecorationCount());
        await(() -> AppStart.texts(apps.getView()).contains("Expenses"));
    }

    /** What the drag of the item touch helper does: Expenses moves to the place of Leave (next to it). */
    private static void dragExpensesAfterLeave(com.branoro.adapter.AppGridAdapter grid) {
        List<String> ids = java.util.Arrays.asList(grid.getSort());
        grid.onItemMove(ids.indexOf("com.branoro.expenses"), ids.indexOf("com.branoro.leave"));
    }

    private static List<String> order(AppFragment apps) {
        return AppStart.texts(apps.mRecyclerView);
    }
}
