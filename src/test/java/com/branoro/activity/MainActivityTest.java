package com.branoro.activity;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.LoginBean;
import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.event.CheckUpgradeEvent;
import com.branoro.events.McLoginEvent;
import com.branoro.map.sdk.MapSDK;
import com.branoro.service.ConnectService;
import com.branoro.stub.MamServer;
import com.branoro.type.MainFromType;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's own jobs after a MAM login against the MAM stand-in server (user alice). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String[] GUIDE_FLAGS = {"user_first_message", "user_first_contact", "user_first_found", "user_first_me"};

    private Application app;
    private MamServer server;
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppStart.startMam();
    }

    @After
    public void tearDown() {
        // destroyed, they leave EventBus: later tests' events do not reach them
        for (ActivityController<MainActivity> controller : started) controller.pause().stop().destroy();
        AppStart.reset();
        server.stop();
    }

    /**
     * Runs the main looper, its clock moving on with the real one, until the condition holds (work crosses Rx io
     * threads, the stand-in server and FileDownloader's batched main-thread messages).
     */
    private static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Logs alice in over MAM; the guide flags are set so (first-use guides seen) unless firstUse. */
    private void login(boolean firstUse) throws Exception {
        LoginBean.getInstance().doLogin("alice", "alice1234");
        await(() -> EventBus.getDefault().getStickyEvent(McLoginEvent.class));
        for (String flag : GUIDE_FLAGS) ConfigBean.getInstance().config(flag, !firstUse);
    }

    /** The logged-in home screen as the login screen starts it (not AppStart.follow: the test watches what it starts). */
    private MainActivity startMain() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("from", MainFromType.LOGIN);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Runs the services the app has started since the last call, as the system would. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    private static Dialog dialogSaying(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message != null && message.getText().toString().contains(text) ? dialog : null;
    }

    private static boolean shows(MainActivity activity, int stringId) {
        return AppStart.texts(activity.getWindow().getDecorView()).contains(activity.getString(stringId));
    }

    /** The login's McLoginEvent runs the setup: org check (sync service), home info, data-erase check, update check. */
    @Test
    public void loginRunsAfterLoginSetup() throws Exception {
        login(false);
        startMain();
        await(() -> server.called("device/waitingExecute") && server.called("app/homePage"));
        // no local organisation data yet: a full sync is started, and the update check follows its end
        Intent sync = await(() -> shadowOf(app).peekNextStartedService());
        assertEquals(ConnectService.class.getName(), sync.getComponent().getClassName());
        assertEquals(ConnectService.FLAG_FORCE_SYNC, sync.getFlags());
        runStartedServices();
        await(() -> EventBus.getDefault().getStickyEvent(CheckUpgradeEvent.class));
        assertTrue(server.called("app/checkUpdate"));
    }

    /** A newer version on the server: dialog, download of the apk, install prompt. */
    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        byte[] apk = "apk of version 9.9.9".getBytes(StandardCharsets.UTF_8);
        server.setLatestVersion("9.9.9", "Faster login", false, apk);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // URL.CACHE_PATH was fixed below the external storage of the sandbox's first test: share that storage
        ShadowEnvironment.setExternalStorageDirectory(new File(URL.CACHE_PATH).getParentFile().getParentFile().toPath());
        login(false);
        startMain();
        await(() -> shadowOf(app).peekNextStartedService());
        runStartedServices();
        Dialog dialog = await(() -> dialogSaying("9.9.9"));
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Faster login"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // FileDownloader's service runs in the app's process: start it as the system would
        Intent install = await(() -> {
            runStartedServices();
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        });
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(URL.CACHE_PATH, "MideaConnect9.9.9.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /** An erase order queued for this device logs out, clears the data and goes back to the login screen. */
    @Test
    public void dataEraseOrderLogsOutToLogin() throws Exception {
        server.queueDataErase(DeviceInfoUtil.getDeviceId(app), 7);
        login(false);
        MainActivity main = startMain();
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(app).getInt("DataErase", 0));
        assertFalse(MapSDK.isLogin());
        assertNull(ConnectApplication.getInstance().getLastUid());
        assertNull(EventBus.getDefault().getStickyEvent(McLoginEvent.class));
    }

    /** BACK on another tab returns to the messages; on the messages it sends the app to the background, locked. */
    @Test
    public void backMovesTaskToBackAndLocks() throws Exception {
        login(false);
        MainActivity main = startMain();
        main.findViewById(R.id.contact_rbtn).performClick();
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(((RadioButton) main.findViewById(R.id.message_rbtn)).isChecked());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertTrue(ConnectApplication.getInstance().isLock());
        assertFalse(main.isFinishing());
    }

    /** The first start shows the message tab's two-step guide; "I know" steps through; the next start shows none. */
    @Test
    public void firstUseGuideShowsOnce() throws Exception {
        login(true);
        MainActivity main = startMain();
        await(() -> shows(main, R.string.tips_show_function));
        main.clickKnown(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(main, R.string.tips_message_guide));
        assertFalse(shows(main, R.string.tips_show_function));
        main.clickKnown(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shows(main, R.string.tips_message_guide));
        assertTrue(ConfigBean.getInstance().getBoolean("user_first_message"));
        main.finish();

        MainActivity again = startMain();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shows(again, R.string.tips_show_function));
        assertFalse(shows(again, R.string.tips_message_guide));
    }
}
