package com.drarezo.mail;

import android.app.Application;
import android.os.Looper;

import com.branoro.activity.SettingActivity;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's mail entry points: MailAspect's advice on the settings' clear rows (MailUtil's are in MailAccountTest). */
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
}
