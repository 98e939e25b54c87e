/*
 * Robolectric tests of the mail composer and the contact picker, each run against a MamServer that
 * setUp starts and tearDown stops. The first test saves an account through
 * AccountValidateActivity, turns MailUtil.sendMail's mailto intent into a MessageCompose, runs the
 * picker started for a result, and feeds its result back by hand. It then checks that the sent
 * message appears in the server's f-sent folder. The second test needs no account and only checks
 * the toasts that stop a send.
 */
package com.drarezo.mail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.stub.MamServer;
import com.branoro.utils.MailUtil;
import com.doodle.android.chips.ChipsView;
import com.drarezo.mail.activity.AccountValidateActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melletix.k9.R;
import com.melletix.k9.activity.MessageCompose;
import com.melletix.k9.mail.store.RemoteStore;
import com.melletix.k9.midea.ContactActivity;
import com.melletix.k9.midea.WelcomeActivity;
import com.yonghui.zsyh.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static com.drarezo.mail.MailEntryTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The composer (MessageCompose with RecipientMvpView) that answers mailto:, and the contact picker (ContactActivity). */
@RunWith(RobolectricTestRunner.class)
public class MailComposeTest {
    private Application app;
    private MamServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppStart.startMam();
    }

    /**
     * The default account is null when a test saved none, as in sendNeedsValidRecipients, so its
     * RemoteStore instance is removed only when an account exists, and before AppStart.reset runs.
     */
    @After
    public void tearDown() {
        Account account = Preferences.getPreferences(app).getDefaultAccount();
        if (account != null) {
            RemoteStore.removeInstance(account);
        }
        AppStart.reset();
        server.stop();
    }

    /**
     * Collects each chip's e-mail address in chip order; an empty To field gives an empty list.
     */
    private static List<String> addresses(ChipsView field) {
        List<String> addresses = new ArrayList<>();
        for (ChipsView.Chip chip : field.getChips()) {
            addresses.add(chip.getContact().getEmailAddress());
        }
        return addresses;
    }

    /** mailto: opens the composer with the address in To; the picker offers the people of the inbox and adds the checked one; the mail reaches the server. */
    @Test
    public void mailtoComposerTakesAPickedContactAndSends() throws Exception {
        // Without NEED_CONFIGURE, this validates against the Exchange-style config on the local
        // server's port, which saves alice's account for the composer to send from.
        Intent validate = new Intent(app, AccountValidateActivity.class)
                .putExtra(WelcomeActivity.USERNAME, "alice@corp.example").putExtra(WelcomeActivity.PASSWORD, "alice1234")
                .putExtra(WelcomeActivity.MAIL_CONFIG, "exchange://127.0.0.1:" + server.getPort());
        Robolectric.buildActivity(AccountValidateActivity.class, validate).setup();
        // The value is discarded: the next started activity only shows that validation has
        // finished.
        await(() -> shadowOf(app).getNextStartedActivity());

        MailUtil.sendMail(app, "Bob", "bob@corp.example");
        Intent mailto = shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager proves that the manifest routes the mailto intent
        // to MessageCompose, and not only that the intent names it.
        assertEquals(MessageCompose.class.getName(), app.getPackageManager().resolveActivity(mailto, 0).activityInfo.name);
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, mailto).setup().get();
        ChipsView to = compose.findViewById(R.id.to);
        assertEquals(Arrays.asList("bob@corp.example"), addresses(to));
        assertEquals("Bob", to.getChips().get(0).getContact().getDisplayName());
        assertEquals("bob@corp.example", ((TextView) compose.findViewById(R.id.text_to_ez)).getText().toString());

        compose.findViewById(R.id.mail_add_contact).performClick();
        // The picker is started for a result, so its request code has to be the 101 that the
        // composer later receives with the result.
        ShadowActivity.IntentForResult picker = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(101, picker.requestCode);
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, picker.intent).setup().get();
        StickyListHeadersListView list = contacts.findViewById(R.id.lv_contacts);
        List<String> offered = new ArrayList<>();
        // Each adapter item is a ContactSortModel whose getNumber holds the e-mail address.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            offered.add(((com.melletix.k9.midea.ContactSortModel) list.getAdapter().getItem(i)).getNumber());
        }
        // the inbox's senders and recipients but the user, by name
        assertEquals(Arrays.asList("bob@corp.example", "carol@corp.example", "dave@corp.example", "hr@corp.example"), offered);
        list.getWrappedList().performItemClick(null, 1, 1);
        TextView add = contacts.findViewById(R.id.text_right);
        assertEquals("添加(1)", add.getText().toString());
        add.performClick();
        assertTrue(contacts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
        // Robolectric does not deliver results on its own, so the picker's result intent is passed
        // to the composer's onActivityResult here, matched by the original request intent.
        shadowOf(compose).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        assertEquals(Arrays.asList("bob@corp.example", "carol@corp.example"), addresses(to));

        ((EditText) compose.findViewById(R.id.subject)).setText("Minutes");
        ((EditText) compose.findViewById(R.id.message_content)).setText("See the notes.");
        compose.findViewById(R.id.send).performClick();
        // Sending crosses background threads, so the test waits until the composer finishes itself
        // after the send.
        await(compose::isFinishing);
        JsonObject sent = null;
        // The sent copy is read as message 0 of the folder whose folderId is f-sent.
        for (JsonElement folder : server.getMail().folders("alice@corp.example")) {
            if ("f-sent".equals(folder.getAsJsonObject().get("folderId").getAsString())) {
                sent = folder.getAsJsonObject().getAsJsonArray("messages").get(0).getAsJsonObject();
            }
        }
        assertEquals("Minutes", sent.get("subject").getAsString());
        // The server stores the recipients joined by commas, in the order the chips appear in To.
        assertEquals("bob@corp.example,carol@corp.example", sent.get("toRecipients").getAsString());
        assertTrue(sent.get("body").getAsString().contains("See the notes."));
        assertEquals(app.getString(R.string.mail_compose_sent), ShadowToast.getTextOfLatestToast());
    }

    /** To must hold an address, and every address must be valid, before anything is sent. */
    @Test
    public void sendNeedsValidRecipients() {
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, new Intent(app, MessageCompose.class)).setup().get();
        compose.findViewById(R.id.send).performClick();
        assertEquals(app.getString(R.string.mail_send_to_empty), ShadowToast.getTextOfLatestToast());
        ChipsView to = compose.findViewById(R.id.to);
        // The last child of the ChipsView is the EditText where an address is typed.
        EditText typed = (EditText) to.getChildAt(to.getChildCount() - 1);
        typed.setText("bob at corp");
        // The Next action turns the typed text into a chip even though it is not a valid address.
        typed.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(Arrays.asList("bob at corp"), addresses(to));
        compose.findViewById(R.id.send).performClick();
        // An invalid address gives a different toast from an empty To field, and the composer
        // stays open.
        assertEquals(app.getString(R.string.mail_send_to_error), ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());
    }
}
