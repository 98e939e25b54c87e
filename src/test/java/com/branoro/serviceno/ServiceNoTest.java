package com.branoro.serviceno;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.activity.LoginActivity;
import com.branoro.activity.MainActivity;
import com.branoro.fragment.HomeFragment;
import com.branoro.stub.MamServer;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Service accounts reached from the contacts tab's shortcut of a MAM login (alice), against the
 * service-account stand-in (stubs/server/serviceno.json: Weather, HR Notices, Canteen, IT Helpdesk subscribed).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceNoTest {
    private MamServer server;
    private ServiceGroupActivity services;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startMam();
        LoginActivity login = (LoginActivity) AppStart.launch();
        login.login_username_et.setText("alice");
        login.login_password_et.setText("alice1234");
        login.login.performClick();
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        MainActivity main = (MainActivity) AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        main.findViewById(R.id.contact_rbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main);
        home.getCurFragment().getView().findViewById(R.id.service_layout).performClick();
        services = (ServiceGroupActivity) AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @After
    public void tearDown() {
        AppStart.reset();
        server.stop();
    }

    /** Waits (up to 10 s) until the screen's texts contain (or no longer contain) the given one; returns them. */
    private List<String> await(Activity activity, String text, boolean present) throws InterruptedException {
        List<String> texts = null;
        for (int i = 0; i < 100 && (texts == null || texts.contains(text) != present); i++) {
            Thread.sleep(i == 0 ? 0 : 100);
            shadowOf(Looper.getMainLooper()).idle();
            texts = AppStart.texts(activity.getWindow().getDecorView());
        }
        return texts;
    }

    /** The subscribed list by letter, its footer, the search filter and the letter sidebar. */
    @Test
    public void subscribedListSearchAndSidebar() throws Exception {
        List<String> texts = await(services, "Weather", true);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Canteen", "HR Notices", "IT Helpdesk", "Weather",
                "4 service accounts")));
        assertTrue(texts.indexOf("Canteen") < texts.indexOf("HR Notices"));
        assertFalse(texts.contains("Travel"));

        EditText search = (EditText) services.findViewById(R.id.et_search);
        search.setText("Weath");
        texts = await(services, "Canteen", false);
        assertTrue(texts.toString(), texts.contains("Weather") && !texts.contains("Canteen"));
        search.setText("");

        services.sidebar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        services.sidebar.draw(new Canvas(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        services.sidebar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5,
                299, 0));
        assertEquals("W", ((TextView) services.findViewById(R.id.dialog_tv)).getText().toString());
    }

    /** The list row showing the account title (the view that takes the row's clicks), once the list has laid it out. */
    private View row(String title) throws InterruptedException {
        AppStart.idleUntil(() -> find(services.getWindow().getDecorView(), title) != null);
        View view = find(services.getWindow().getDecorView(), title);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    private static View find(View view, String title) {
        if (view.getId() == R.id.service_title && title.contentEquals(((TextView) view).getText())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    /** A long press opens the row's unsubscribe button; confirmed, the server drops it and the list follows. */
    @Test
    public void unsubscribe() throws Exception {
        await(services, "Weather", true);
        row("Weather").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        row("Weather").findViewById(R.id.service_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<String> texts = await(services, "Weather", false);
        assertFalse(texts.toString(), texts.contains("Weather"));
        assertTrue(texts.toString(), texts.contains("3 service accounts"));
        assertFalse(server.getServiceNo().isSubscribed(1));
    }

    /** A service account's message from the IM server shows in that account's chat. */
    @Test
    public void serviceMessagesInChat() throws Exception {
        com.branoro.stub.ImServer im = com.branoro.im.ImTestSupport.loginAlice();
        try {
            im.deliver("alice", new org.json.JSONObject().put("mid", "s-1").put("sId", "2").put("fId", "hr").put("toId", "alice")
                    .put("type", 3).put("body", "{\"text\":\"Payday moves to Friday\"}")
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("timestamp_u", "000000"));
            com.branoro.im.ImTestSupport.await(() -> !com.branoro.im.sdk.MIMClient.getManager(
                    com.branoro.im.sdk.manager.MessageManager.class).queryBySid("2").isEmpty());
            // the second login (the IM channel alone) restarts the home screen: not this test's concern
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
            // built alone: following the started activities would go on into the home screen that the second login starts
            Activity chat = org.robolectric.Robolectric.buildActivity(ServiceChatActivity.class,
                    new Intent(services, ServiceChatActivity.class).putExtra("sid", 2)).setup().get();
            assertTrue(await(chat, "Payday moves to Friday", true).contains("Payday moves to Friday"));
        } finally {
            im.close();
            System.clearProperty(com.branoro.im.sdk.MIMClient.SERVER_PROPERTY);
        }
    }

    /** A tap on a row opens that account's chat, titled with its name. */
    @Test
    public void openServiceChat() throws Exception {
        await(services, "HR Notices", true);
        row("HR Notices").performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("sid", 0));
        Activity chat = AppStart.follow(next);
        assertTrue(chat instanceof ServiceChatActivity);
        assertTrue(await(chat, "HR Notices", true).contains("HR Notices"));
    }

    /** The menu's add page offers the accounts not subscribed; a tap subscribes, the page closes and the list has it. */
    @Test
    public void addServiceAccount() throws Exception {
        await(services, "Weather", true);
        shadowOf(services).clickMenuItem(R.id.add);
        Activity add = AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        List<String> texts = await(add, "Travel", true);
        assertFalse(texts.toString(), texts.contains("Weather"));
        ((android.widget.ListView) add.findViewById(R.id.service_add_list)).performItemClick(null, 0, 0);
        AppStart.idleUntil(add::isFinishing);
        assertTrue(server.getServiceNo().isSubscribed(5));
        assertTrue(await(services, "Travel", true).contains("Travel"));
    }
}
