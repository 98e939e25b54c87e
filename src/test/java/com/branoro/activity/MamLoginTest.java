/*
 * Robolectric tests that log in against a MamServer, which is started before each test and stopped
 * after it. The login helper launches the app, types the credentials, taps login, then polls the
 * main looper until the login screen finishes, shows a non-empty error dialog or starts another
 * activity. Each test checks one of these outcomes: MainActivity started from login, a WebActivity
 * first-login page for the default password, or the server's failure message.
 */
package com.branoro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.branoro.stub.MamServer;
import com.branoro.type.MainFromType;
import com.yonghui.zsyh.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login of type MAM against the MAM stand-in server (stubs/server, user alice). */
@RunWith(RobolectricTestRunner.class)
public class MamLoginTest {
    private MamServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startMam();
    }

    @After
    public void tearDown() {
        // App state is reset before the server stops.
        AppStart.reset();
        server.stop();
    }

    /** Types the user and password, taps login and waits (up to 10 s) for the server's answer to come back: the
     *  screen finishes, shows an error or starts another one. */
    private static LoginActivity login(String user, String password) throws InterruptedException {
        Activity activity = AppStart.launch();
        assertTrue(activity instanceof LoginActivity);
        LoginActivity login = (LoginActivity) activity;
        login.login_username_et.setText(user);
        login.login_password_et.setText(password);
        login.login.performClick();
        // Polls for at most 100 rounds of 100 ms, about 10 s, and ends early on any of the three
        // outcomes; a timeout does not fail here, it is left to the test's asserts.
        for (int i = 0; i < 100 && !login.isFinishing() && errorDialog() == null
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            // The sleep lets the server's answer arrive on other threads, and idle then runs the
            // results posted to the main thread.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return login;
    }

    private static Dialog errorDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is showing and has a standard message view counts.
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message != null && message.getText().length() > 0 ? dialog : null;
    }

    @Test
    public void mamLoginReachesMainActivity() throws Exception {
        LoginActivity login = login("alice", "alice1234");
        assertTrue(login.isFinishing());
        // Peeking leaves the intent in place, so the same intent the loop saw is read again here.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity must be told it was opened from the login screen.
        assertEquals(MainFromType.LOGIN, next.getSerializableExtra("from"));
        assertTrue(AppStart.follow(next) instanceof MainActivity);
    }

    @Test
    public void defaultPasswordOpensFirstLoginPage() throws Exception {
        LoginActivity login = login("alice", MamServer.DEFAULT_PASSWORD);
        // With the default password the login screen stays open and opens the first-login page
        // instead.
        assertFalse(login.isFinishing());
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertNotNull(web);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The page's address ends with the user's id as the uid parameter.
        assertEquals("https://staff-portal.example//empEnter/login/#/firstLogin?uid=alice", web.getStringExtra("url"));
        // The password field is emptied before leaving for the first-login page.
        assertEquals("", login.login_password_et.getText().toString());
        assertTrue(AppStart.follow(web) instanceof WebActivity);
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        login("alice", "wrong-password");
        Dialog dialog = errorDialog();
        assertNotNull(dialog);
        // The dialog must show the server's failure text exactly, unchanged.
        assertEquals(MamServer.LOGIN_FAILED_MSG, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
