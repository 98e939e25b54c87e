package com.drarezo.mail;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.activity.SettingActivity;
import com.branoro.bean.LoginBean;
import com.branoro.events.McLoginEvent;
import com.branoro.stub.MamServer;
import com.branoro.utils.MailUtil;
import com.drarezo.mail.activity.AccountValidateActivity;
import com.melletix.k9.activity.MessageList;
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

import java.util.Collections;

import static com.drarezo.mail.MailEntryTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mail account setup (WelcomeActivity, AccountValidateActivity) against the mail stand-in, and the POP/SMTP form. */
@RunWith(RobolectricTestRunner.class)
public class MailAccountTest {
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

    /** The mail entry logs in on the mail server, loads the folders and the inbox, and opens the inbox. */
    @Test
    public void setupLoadsTheInboxAndOpensIt() throws Exception {
        MailUtil.openMail(app);
        Intent welcome = await(() -> shadowOf(app).getNextStartedActivity());
        Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
        Robolectric.buildActivity(AccountValidateActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent list = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(MessageList.MAIL_HOME, list.getComponent().getClassName());
        Account account = Preferences.getPreferences(app).getDefaultAccount();
        assertEquals(Collections.singletonList("Inbox\u0005@f-inbox"), list.getStringArrayListExtra(MessageList.EXTRA_FOLDERS));
        assertEquals(account.getUuid(), list.getStringArrayExtra(MessageList.EXTRA_ACCOUNT_UUIDS)[0]);
        assertEquals("alice@corp.example", AccountValidateActivity.getPrefMail(app));
        assertEquals(2, MailSDK.getUnreadCount(app));
        // the me tab's badge (MailAspect on showMailUnreadCount) shows the inbox's unread mail
        SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView badge = new TextView(host);
        MailUtil.showMailUnreadCount(host, badge);
        await(() -> "2".contentEquals(badge.getText()) && badge.getVisibility() == View.VISIBLE);
        // the next entry finds the account and goes straight to the inbox
        MailUtil.openMail(app);
        Robolectric.buildActivity(WelcomeActivity.class, await(() -> shadowOf(app).getNextStartedActivity())).setup();
        assertEquals(MessageList.MAIL_HOME, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A login the mail server refuses leaves no account and says so. */
    @Test
    public void refusedLoginKeepsNoAccount() throws Exception {
        Intent intent = new Intent(app, AccountValidateActivity.class)
                .putExtra(WelcomeActivity.USERNAME, "alice@corp.example").putExtra(WelcomeActivity.PASSWORD, "wrong")
                .putExtra(WelcomeActivity.MAIL_CONFIG, "exchange://127.0.0.1:" + server.getPort());
        AccountValidateActivity activity = Robolectric.buildActivity(AccountValidateActivity.class, intent).setup().get();
        TextView status = activity.findViewById(R.id.validate_status);
        await(() -> status.getText().toString().equals(app.getString(R.string.mail_validate_failed)));
        assertNull(Preferences.getPreferences(app).getDefaultAccount());
        assertNull(AccountValidateActivity.getPrefMail(app));
    }

    /** With need_configure the check shows the POP/SMTP form; its SSL boxes set the protocols' ports. */
    @Test
    public void popFormSwitchesPortsWithSsl() {
        Intent intent = new Intent(app, AccountValidateActivity.class).putExtra(WelcomeActivity.NEED_CONFIGURE, true)
                .putExtra(WelcomeActivity.USERNAME, "alice@corp.example").putExtra(WelcomeActivity.PASSWORD, "alice1234");
        AccountValidateActivity activity = Robolectric.buildActivity(AccountValidateActivity.class, intent).setup().get();
        CheckBox receiveSsl = activity.findViewById(com.melletix.k9.R.id.mail_receive_ssl);
        CheckBox sendSsl = activity.findViewById(com.melletix.k9.R.id.mail_send_ssl);
        EditText receivePort = activity.findViewById(com.melletix.k9.R.id.mail_receive_port);
        EditText sendPort = activity.findViewById(com.melletix.k9.R.id.mail_send_port);
        receiveSsl.performClick();
        sendSsl.performClick();
        assertEquals("995", receivePort.getText().toString());
        assertEquals("465", sendPort.getText().toString());
        receiveSsl.performClick();
        sendSsl.performClick();
        assertEquals("110", receivePort.getText().toString());
        assertEquals("587", sendPort.getText().toString());
        assertTrue(Preferences.getPreferences(app).getAccounts().isEmpty());
    }
}
