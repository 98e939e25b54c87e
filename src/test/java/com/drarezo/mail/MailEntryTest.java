package com.drarezo.mail;

import android.app.Application;
import android.os.Looper;

import com.branoro.activity.SettingActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.stub.MamServer;
import com.branoro.waitdo.WaitDoMessageBean;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's mail entry points: MailAspect's advice on the settings' clear rows, the portal's mail count and link (MailUtil's are in MailAccountTest). */
@RunWith(RobolectricTestRunner.class)
public class MailEntryTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppStart.reset();
    }

    /** Runs the main looper, its clock moving on with the real one, until the condition holds (work crosses Rx io threads and the stand-in servers). */
    static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The settings' clear rows clear the mail data too (MailAspect after handleClearMessageP / handleClearCacheP). */
    @Test
    public void clearRowsDeleteTheMailAccount() {
        Preferences preferences = Preferences.getPreferences(app);
        for (int row : new int[]{R.id.setting_clear_message, R.id.setting_clear_cache}) {
            Account account = preferences.newAccount();
            account.setEmail("alice@corp.example");
            preferences.saveAccount(account);
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            settings.findViewById(row).performClick();
            assertNull(preferences.getDefaultAccount());
            assertTrue(preferences.getAccounts().isEmpty());
        }
    }

    /** The apps tab's mail count and web mail link come from the staff portal (WaitDoMessageBean, J40). */
    @Test
    public void portalMailCountAndLink() throws Exception {
        MamServer server = AppStart.startMam();
        try {
            // the user the login screen keeps and the token the portal takes (a login's);
            // the portal client keeps the first server's address, so start afresh
            AppStart.loginAlice();
            for (String name : new String[]{"waitDoMessageBean", "waitDoMessageClient"}) {
                Field field = WaitDoMessageBean.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            String[] count = new String[1];
            String[] link = new String[1];
            WaitDoMessageBean.getInstance().gainEmailCount(data -> count[0] = data);
            WaitDoMessageBean.getInstance().gainEmailUrl(data -> link[0] = data);
            assertEquals("2", await(() -> count[0]));
            try (Response page = new OkHttpClient().newCall(new Request.Builder().url(await(() -> link[0])).build()).execute()) {
                assertTrue(page.body().string().contains("<b>Quarterly report"));
            }
        } finally {
            ConfigBean.getInstance().clear("sys_last_login_page_username");
            server.stop();
        }
    }
}
