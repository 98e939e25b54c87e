/*
 * Logs a user in to a local MAM server, then drives the screen that confirms or cancels a login
 * requested by a scanned code. Each test asks the server for a new scan-login uuid, opens the
 * screen with it through open(), then clicks a button and checks the state the server recorded and
 * the latest toast. waitFor mixes real sleeps with idling the main looper, so replies from
 * background requests that are posted to the main thread get delivered while the test waits.
 */
package com.branoro.activity;

import android.content.Intent;
import android.os.Looper;

import com.branoro.bean.LoginBean;
import com.branoro.map.sdk.MapSDK;
import com.branoro.stub.MamServer;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The logged-in user confirms or cancels, against the MAM stand-in, the login that a scanned QR code asks for. */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginTest {
    /**
     * Created in setUp and stopped in tearDown, so every test talks to its own server.
     */
    private MamServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startMam();
        LoginBean.getInstance().doLogin("alice", "alice1234");
        // Login finishes asynchronously; without this wait the screen could ask for a token before
        // a session exists.
        waitFor(() -> MapSDK.getAccessToken() != null);
    }

    @After
    public void tearDown() {
        // Removes the error handler that the unreachable-server test installs, so it does not
        // carry over to later tests in the same process.
        RxJavaPlugins.reset();
        AppStart.reset();
        server.stop();
    }

    /**
     * Returns at once if the condition already holds; otherwise it polls up to 100 times at 50 ms,
     * about 5 seconds, and then simply returns, leaving the caller's asserts to report a timeout.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen for the scanned code of the uuid, once it holds the server's token (or has closed). */
    private static ScanLoginActivity open(String uuid) throws Exception {
        ScanLoginActivity activity = Robolectric.buildActivity(ScanLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanLoginActivity.class).putExtra("uuid", uuid)).setup().get();
        // The screen either closes on an error or stores the token it fetched in its private
        // "token" field, which is read by reflection.
        waitFor(() -> activity.isFinishing() || ReflectionHelpers.getField(activity, "token") != null);
        return activity;
    }

    @Test
    public void confirmLogsTheOtherDeviceIn() throws Exception {
        String uuid = server.newScanLogin();
        ScanLoginActivity activity = open(uuid);
        // Opening the screen is enough to move the server's record from new to "scanned".
        assertEquals("scanned", server.scanLoginState(uuid));
        activity.findViewById(R.id.btn_mas_scan_login).performClick();
        waitFor(activity::isFinishing);
        // The recorded state joins the outcome and the confirming user's name.
        assertEquals("confirmed:alice", server.scanLoginState(uuid));
        assertEquals(activity.getString(R.string.scan_login_grant_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelEndsTheLoginAndAnExpiredCodeClosesTheScreen() throws Exception {
        String uuid = server.newScanLogin();
        ScanLoginActivity activity = open(uuid);
        activity.findViewById(R.id.btn_mas_scan_login_cancel).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals("cancelled", server.scanLoginState(uuid));

        // the same code again: the server refuses it and the screen closes with the server's message
        ScanLoginActivity again = open(uuid);
        // The cancelled uuid is refused this time, so open() returns as soon as the screen
        // finishes, and the toast carries the server's own text.
        assertTrue(again.isFinishing());
        assertEquals("QR code expired", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerClosesTheScreenWithoutAnUnhandledError() throws Exception {
        List<Throwable> unhandled = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add);
        // nothing listens on port 1
        System.setProperty(com.branoro.common.sdk.util.URL.SERVER_PROPERTY, "http://127.0.0.1:1");
        ScanLoginActivity activity = open("u-1");
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.scan_login_request_failed), ShadowToast.getTextOfLatestToast());
        // An empty list shows the connection failure was handled by the screen's subscriber and
        // never reached RxJava's global handler.
        assertEquals(new ArrayList<Throwable>(), unhandled);
    }
}
