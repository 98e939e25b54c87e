package com.branoro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.branoro.bean.ConfigBean;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.stub.ImServer;
import com.branoro.type.MainFromType;
import com.yonghui.zsyh.R;
import com.branoro.utils.KickedReasonUtil;
import com.yonghui.zsyh.AppStart;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IM login from the login screen against the stand-in IM server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {
    private ImServer server;

    @Before
    public void startServer() throws Exception {
        server = new ImServer(0);
        System.setProperty(MIMClient.SERVER_PROPERTY, server.address());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() throws Exception {
        // The config database outlives a test in this sandbox: forget the stored login, so the next app start shows
        // the login screen again.
        ConfigBean.getInstance().clear("user_password", "user_accesstoken", "sys_last_login_uid");
        MIMClient.logout(MIMClient.getUsername());
        server.close();
        System.clearProperty(MIMClient.SERVER_PROPERTY);
    }

    private static LoginActivity loginWith(String user, String password) {
        Activity activity = AppStart.launch();
        assertTrue(activity instanceof LoginActivity);
        LoginActivity login = (LoginActivity) activity;
        login.login_username_et.setText(user);
        login.login_password_et.setText(password);
        login.login.performClick();
        return login;
    }

    /** Runs the main looper until the condition holds (the login crosses timers and worker threads). */
    private static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static AuthEvent authEvent(final AuthType type) throws Exception {
        return await(() -> {
            AuthEvent event = EventBus.getDefault().getStickyEvent(AuthEvent.class);
            return event != null && event.getAuthType() == type ? event : null;
        });
    }

    @Test
    public void imLoginReachesMainActivity() throws Exception {
        loginWith("alice", "alice1234");
        Intent started = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MainFromType.LOGIN, started.getSerializableExtra("from"));
        assertTrue(await(() -> server.isSynced("alice")));
        assertTrue(AppStart.follow(started) instanceof MainActivity);
    }

    @Test
    public void wrongPasswordShowsErrorDialog() throws Exception {
        loginWith("alice", "wrong-password");
        authEvent(AuthType.LOGIN_FAILED);
        Dialog dialog = await(ShadowDialog::getLatestDialog);
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.contains(ImServer.WRONG_PASSWORD_MSG));
    }

    @Test
    public void refusedSyncDoneIsSentAgain() throws Exception {
        server.refuseSyncDone("alice", 1);
        loginWith("alice", "alice1234");
        authEvent(AuthType.LOGIN_SUCCESS);
        assertTrue(await(() -> server.isSynced("alice")));
    }

    @Test
    public void kickedReachesAppWithReason() throws Exception {
        loginWith("alice", "alice1234");
        authEvent(AuthType.LOGIN_SUCCESS);
        assertTrue(server.kick("alice", KickedReasonUtil.code_same_account_login, "web"));
        AuthEvent kicked = authEvent(AuthType.KICKED);
        assertEquals(KickedReasonUtil.code_same_account_login, kicked.getKickedReason());
        assertEquals(RuntimeEnvironment.getApplication().getString(com.branoro.wrap.R.string.mc_hit_same_account_login),
                KickedReasonUtil.getReason(kicked.getKickedReason()));
    }

    @Test
    public void unreachableServerShowsNetworkErrorDialog() throws Exception {
        server.close();
        LoginActivity activity = loginWith("alice", "alice1234");
        authEvent(AuthType.CONNECT_FAILED);
        Dialog dialog = await(ShadowDialog::getLatestDialog);
        assertEquals(activity.getString(R.string.mc_tip_net_connect_server_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
