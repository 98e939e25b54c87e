package com.drarezo.mail;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.branoro.activity.SettingActivity;
import com.branoro.bean.LoginBean;
import com.branoro.events.McLoginEvent;
import com.branoro.stub.MamServer;
import com.branoro.utils.MailUtil;
import com.drarezo.mail.activity.AccountValidateActivity;
import com.drarezo.mail.Account;
import com.drarezo.mail.Preferences;
import com.melletix.k9.midea.WelcomeActivity;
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

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's mail entry points (MailUtil, MailAspect's advice, MailSDK) with alice logged in over MAM. */
@RunWith(RobolectricTestRunner.class)
public class MailEntryTest {
    private Application app;
    private MamServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppStart.startMam();
        LoginBean.getInstance().doLogin("alice", "alice1234");
        await(() -> EventBus.getDefault().getStickyEvent(McLoginEvent.class));
    }

    @After
    public void tearDown() {
        AppStart.reset();
        server.stop();
    }

    static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** openMail fetches the mail configuration and opens the mail login with the user's address; without an account it goes on to the check. */
    @Test
    public void openMailHandsTheLoginToTheAccountCheck() throws Exception {
        MailUtil.openMail(app);
        Intent welcome = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertEquals("alice@corp.example", welcome.getStringExtra(WelcomeActivity.USERNAME));
        assertEquals("alice1234", welcome.getStringExtra(WelcomeActivity.PASSWORD));
        assertEquals("exchange://127.0.0.1:" + server.getPort(), welcome.getStringExtra(WelcomeActivity.MAIL_CONFIG));
        Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountValidateActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("alice@corp.example", check.getStringExtra(WelcomeActivity.USERNAME));
        assertEquals(welcome.getStringExtra(WelcomeActivity.MAIL_CONFIG), check.getStringExtra(WelcomeActivity.MAIL_CONFIG));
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
}
