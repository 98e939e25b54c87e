/*
 * Checks login to a local ImServer from the login screen and what follows on the main screen:
 * failed logins, a re-sent sync, kicks, sessions from pushed messages, team and picture messages,
 * logout, and reconnection on resume. Each test gets a fresh server whose address is put in the
 * system property the client reads, with the login permissions granted. The server is handed to
 * ImTestSupport.stop afterwards. loginWith types the credentials and taps login, and loggedIn goes
 * on to build the MainActivity the login starts and waits for the server to report alice synced.
 * Every check polls through await, since results arrive after the calls return.
 */
package com.branoro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.branoro.bean.ConfigBean;
import com.branoro.bean.LoginBean;
import com.branoro.fragment.HomeFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.ImTestSupport;
import com.branoro.im.sdk.exception.IMNotLoginException;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.network.IMRequest;
import com.branoro.stub.FileServer;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.stub.ImServer;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.type.MainFromType;
import com.yonghui.zsyh.R;
import com.branoro.utils.KickedReasonUtil;
import com.yonghui.zsyh.AppStart;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import static com.branoro.im.ImTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IM login from the login screen against the stand-in IM server (stubs/server), and the session on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {
    private ImServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The resulting address is published before any
        // login so the client connects to this server.
        server = new ImServer(0);
        System.setProperty(MIMClient.SERVER_PROPERTY, server.address());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.LOGIN_PERMISSIONS);
    }

    @After
    public void stopServer() throws Exception {
        com.branoro.im.ImTestSupport.stop(server);
    }

    /**
     * Launches the app, which must open LoginActivity, fills both fields and taps login. It
     * returns at once without waiting for any result.
     */
    private static LoginActivity loginWith(String user, String password) {
        Activity activity = AppStart.launch();
        assertTrue(activity instanceof LoginActivity);
        LoginActivity login = (LoginActivity) activity;
        login.login_username_et.setText(user);
        login.login_password_et.setText(password);
        login.login.performClick();
        return login;
    }

    /**
     * Waits for the sticky AuthEvent to carry the given type. An event of another type that is
     * already posted keeps the wait going until it is replaced.
     */
    private static AuthEvent authEvent(final AuthType type) throws Exception {
        return await(() -> {
            AuthEvent event = EventBus.getDefault().getStickyEvent(AuthEvent.class);
            return event != null && event.getAuthType() == type ? event : null;
        });
    }

    @Test
    public void imLoginReachesMainActivity() throws Exception {
        loginWith("alice", "alice1234");
        // The first activity started after the tap must be MainActivity, marked as opened from
        // login.
        Intent started = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MainFromType.LOGIN, started.getSerializableExtra("from"));
        // The server's sync is polled separately before the intent is followed.
        assertTrue(await(() -> server.isSynced("alice")));
        assertTrue(AppStart.follow(started) instanceof MainActivity);
    }

    @Test
    public void wrongPasswordShowsErrorDialog() throws Exception {
        loginWith("alice", "wrong-password");
        // The failure must first arrive as a LOGIN_FAILED AuthEvent before any dialog is checked.
        authEvent(AuthType.LOGIN_FAILED);
        // the error dialog follows the event on the main thread (a loading dialog may still be the latest before it)
        assertTrue(await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
            return message != null && message.getText().toString().contains(ImServer.WRONG_PASSWORD_MSG);
        }));
    }

    @Test
    public void refusedSyncDoneIsSentAgain() throws Exception {
        // The server refuses alice's first sync-done, so reaching the synced state shows that the
        // client sends it again after LOGIN_SUCCESS.
        server.refuseSyncDone("alice", 1);
        loginWith("alice", "alice1234");
        authEvent(AuthType.LOGIN_SUCCESS);
        assertTrue(await(() -> server.isSynced("alice")));
    }

    /** Logs alice in from the login screen and builds the MainActivity the login opens, once the session is up. */
    private ActivityController<MainActivity> loggedIn() throws Exception {
        loginWith("alice", "alice1234");
        Intent started = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The intent the login started is used as it is, keeping its from extra; setup runs the
        // activity through to resumed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started).setup();
        // Waits for the server's sync so that callers start from a finished session.
        await(() -> server.isSynced("alice"));
        return main;
    }

    /** Waits until an activity of the given class is started (others started meanwhile are passed over). */
    private static Intent started(final Class<?> type) throws Exception {
        return await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Each poll consumes one started intent, so intents for other activities are dropped
            // rather than returned later.
            return next != null && type.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
    }

    @Test
    public void kickedOnMainScreenShowsReasonThenLogin() throws Exception {
        MainActivity main = loggedIn().get();
        // The kick must succeed. Its same-account-login reason code decides the dialog text
        // checked below.
        assertTrue(server.kick("alice", KickedReasonUtil.code_same_account_login, "web"));
        AlertDialog dialog = await(() -> {
            // The reason is shown by a DialogFragment tagged McDialogFragment, which is polled
            // until its AlertDialog exists.
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("McDialogFragment");
            return shown == null ? null : (AlertDialog) ((DialogFragment) shown).getDialog();
        });
        assertEquals(main.getString(com.branoro.wrap.R.string.mc_hit_same_account_login),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming must finish MainActivity and start LoginActivity; the looper is idled so that
        // the click's posted work runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        started(LoginActivity.class);
    }

    /** The offline messages the server pushes after login (stubs/server/messages.json) make the sessions of the chat list, each with its preview. */
    @Test
    public void messagesTabListsSessionsFromServer() throws Exception {
        MainActivity main = loggedIn().get();
        // Polls the current tab of the HomeFragment until Bob's session row appears, then checks
        // that his preview text is listed too.
        List<String> texts = await(() -> {
            Fragment tab = ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main)).getCurFragment();
            List<String> shown = AppStart.texts(tab.getView());
            return shown.contains("Bob Example") ? shown : null;
        });
        assertTrue(texts.toString(), texts.contains("See you in the canteen"));
        // a picture previews as its label (SessionSubtextBean)
        server.deliver("alice", new org.json.JSONObject().put("mid", "m-image").put("sId", "alice|dave").put("fId", "dave")
                .put("fName", "Dave Example").put("type", 0).put("subType", MessageType.SubType.MESSAGE_CHAT_IMAGE.getValue())
                .put("body", "{}").put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("timestamp_u", "000000"));
        // A message with the image subType and an empty body must preview as the image session
        // label rather than as text.
        await(() -> AppStart.texts(((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main)).getCurFragment().getView())
                .contains(main.getString(R.string.message_session_type_image)));
    }

    /** The messages tab's view. */
    private static View tab(MainActivity main) {
        return ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main)).getCurFragment().getView();
    }

    /** Taps the messages tab's row of that name; returns the chat it opens. */
    private static ChatActivity openSession(MainActivity main, String name) throws Exception {
        ((View) await(() -> AppStart.findText(tab(main), name)).getParent().getParent()).performClick();
        // Intents for other activities started by the tap are skipped until ChatActivity's; follow
        // returns the activity for that intent.
        return (ChatActivity) AppStart.follow(started(ChatActivity.class));
    }

    /** A team member's message reaches the other members; its row and its chat are named after the team. */
    @Test
    public void teamMessageReachesMembersUnderTheTeamsName() throws Exception {
        MainActivity main = loggedIn().get();
        // Waits until team t-100 is known locally before bob's team message is sent.
        await(() -> MIMClient.getManager(GroupChatManager.class).getTeamInfoLocal("t-100"));
        // A second raw socket logs bob in. Try-with-resources closes it once ImTestSupport.receive
        // has read from it.
        try (Socket bob = ImTestSupport.connect(server, "bob", "bob1234")) {
            // Request id 2 with the sendMsg command carries a team-scene text to session t-100,
            // written as raw protocol bytes on bob's socket.
            bob.getOutputStream().write(new IMRequest(2, "sendMsg", new JSONObject().put("mid", "m-team").put("sId", "t-100")
                    .put("type", 0).put("scene", "team").put("body", "{\"text\":\"Standup at ten\"}")).toBytes());
            ImTestSupport.receive(bob, 0);
        }
        // alice's session row is looked up by the team's name, not by bob's.
        ChatActivity chat = openSession(main, "Project Team");
        await(() -> AppStart.texts(chat.findViewById(R.id.chat_list)).contains("Bob Example: Standup at ten"));
        assertTrue(AppStart.texts(chat.getWindow().getDecorView()).contains("Project Team"));
    }

    /** A picture picked in a chat (the system's picker) is uploaded, then sent: the other party gets it with its bytes. */
    @Test
    public void pictureSentFromChatReachesTheOtherParty() throws Exception {
        // A local FileServer receives the upload. Its address goes in a separate property, which
        // the finally block clears.
        FileServer files = new FileServer(0);
        System.setProperty(MIMClient.FILE_SERVER_PROPERTY, files.address());
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        // A blank 300x200 PNG in the app's files directory is the picked picture; its bytes are
        // later compared with what the file server stored.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        // bob connects before the picture is sent, so the image message can be read from his
        // socket.
        try (Socket bob = ImTestSupport.connect(server, "bob", "bob1234")) {
            ChatActivity chat = openSession(loggedIn().get(), "Bob Example");
            chat.findViewById(R.id.chat_picture).performClick();
            // Tapping the picture button must ask the system picker for a result with
            // ACTION_GET_CONTENT. The test answers with the file's Uri.
            ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
            shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            // Reads bob's next message of the image subType. Its body names the file and the
            // taskId under which the file server keeps the uploaded bytes.
            JSONObject sent = ImTestSupport.receive(bob, MessageType.SubType.MESSAGE_CHAT_IMAGE.getValue());
            JSONObject body = new JSONObject(sent.getString("body"));
            assertEquals("photo.png", body.getString("fName"));
            assertArrayEquals(Files.readAllBytes(png.toPath()), files.file(body.getString("taskId")));
            // the user's copy marks it sent; the chat's last reading of the session is let finish
            await(() -> MIMClient.getManager(MessageManager.class).queryByMids(new String[]{sent.getString("mid")})
                    .get(0).getMsgDeliveryState() == IMMessage.DeliveryState.MSG_SEND_SUCCESS.getState());
            Thread.sleep(300);
            // The image row reads the image label, the file name, and the size as formatted by
            // FileUtil.formatFileSize.
            await(() -> AppStart.texts(chat.findViewById(R.id.chat_list)).contains(chat.getString(R.string.message_session_type_image)
                    + " photo.png (" + com.branoro.utils.FileUtil.formatFileSize(png.length()) + ")"));
        } finally {
            // The file server and its property are cleared even when an assertion fails, so later
            // tests get no leftover upload address.
            files.close();
            System.clearProperty(MIMClient.FILE_SERVER_PROPERTY);
        }
    }

    @Test
    public void logoutReturnsToLoginAndForgetsStoredLogin() throws Exception {
        MainActivity main = loggedIn().get();
        // Waits until the last login uid is stored, so the logout below has something to clear.
        await(() -> !TextUtils.isEmpty(ConfigBean.getInstance().get("sys_last_login_uid")));
        // The logout callback posts LogoutEvent, after which MainActivity must finish and
        // LoginActivity must start.
        LoginBean.getInstance().doLogout(() -> EventBus.getDefault().post(new LogoutEvent()));
        await(main::isFinishing);
        started(LoginActivity.class);
        // The stored password, the last uid and the client's user name must all be cleared.
        assertTrue(TextUtils.isEmpty(ConfigBean.getInstance().get("user_password")));
        assertTrue(TextUtils.isEmpty(ConfigBean.getInstance().get("sys_last_login_uid")));
        assertNull(MIMClient.getUsername());
        // the next start shows the login screen again
        assertTrue(AppStart.launch() instanceof LoginActivity);
    }

    @Test
    public void droppedConnectionIsRestoredOnResume() throws Exception {
        ActivityController<MainActivity> main = loggedIn();
        await(() -> !TextUtils.isEmpty(ConfigBean.getInstance().get("user_password")));
        // drop cuts alice's connection on the server. The following await waits until the client
        // notices, which MIMClient.onResume shows by throwing IMNotLoginException.
        assertTrue(server.drop("alice"));
        await(() -> {
            try {
                MIMClient.onResume();
                return false;
            } catch (IMNotLoginException e) {
                return true;
            }
        });
        // Pausing and resuming MainActivity must reconnect. Success means the server sees alice
        // synced again and onResume stops throwing.
        main.pause().resume();
        assertTrue(await(() -> server.isSynced("alice")));
        await(() -> {
            try {
                MIMClient.onResume();
                return true;
            } catch (IMNotLoginException e) {
                return false;
            }
        });
    }

    @Test
    public void refusedLoginOnResumeShowsLoginFailedDialogThenLogin() throws Exception {
        ActivityController<MainActivity> controller = loggedIn();
        MainActivity main = controller.get();
        await(() -> !TextUtils.isEmpty(ConfigBean.getInstance().get("user_password")));
        // Changing alice's password on the server before dropping her makes the reconnect on
        // resume fail to log in.
        server.setPassword("alice", "changed-by-admin");
        assertTrue(server.drop("alice"));
        await(() -> {
            try {
                MIMClient.onResume();
                return false;
            } catch (IMNotLoginException e) {
                return true;
            }
        });
        controller.pause().resume();
        AlertDialog dialog = await(() -> {
            // Idles the looper on each try, so that posted work showing the dialog runs.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("McDialogFragment");
            return shown == null ? null : (AlertDialog) ((DialogFragment) shown).getDialog();
        });
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.contains(ImServer.WRONG_PASSWORD_MSG));
        // Here the negative button leads back to LoginActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started(LoginActivity.class);
    }

    @Test
    public void unreachableServerShowsNetworkErrorDialog() throws Exception {
        // Closing the server before login makes the connection fail, which must arrive as a
        // CONNECT_FAILED AuthEvent.
        server.close();
        LoginActivity activity = loginWith("alice", "alice1234");
        authEvent(AuthType.CONNECT_FAILED);
        // The latest dialog must show the string for a failed server connection.
        Dialog dialog = await(ShadowDialog::getLatestDialog);
        assertEquals(activity.getString(R.string.mc_tip_net_connect_server_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
