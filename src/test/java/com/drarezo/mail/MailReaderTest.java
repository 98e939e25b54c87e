package com.drarezo.mail;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.commonui.widget.ProgressButton;
import com.branoro.stub.MamServer;
import com.doodle.android.chips.ChipsView;
import com.drarezo.mail.activity.AccountValidateActivity;
import com.drarezo.mail.activity.AddressListActivity;
import com.drarezo.mail.activity.MessageReference;
import com.drarezo.mail.activity.MessageViewActivity;
import com.drarezo.mail.activity.NewMessageList;
import com.branoro.bean.LoginBean;
import com.branoro.events.McLoginEvent;
import com.branoro.utils.MailUtil;
import org.greenrobot.eventbus.EventBus;
import com.drarezo.mail.controller.MessagingController;
import com.drarezo.mail.mailstore.ProgressFileOutputStream;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melletix.k9.activity.MessageCompose;
import com.melletix.k9.mail.store.RemoteStore;
import com.melletix.k9.midea.WelcomeActivity;
import com.yonghui.zsyh.AppStart;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static com.drarezo.mail.MailEntryTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message screen (MessageViewActivity): a message, its actions, attachments and calendar invitations. */
@RunWith(RobolectricTestRunner.class)
public class MailReaderTest {
    private static final String ARCHIVE = "Archive 2026\u0005@f-archive";
    private Application app;
    private MamServer server;
    private Account account;
    private NewMessageList inbox;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppStart.startMam();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("ics", "text/calendar");
        AppStart.clearFileProviderRoots();
        // the app's mail entry: logged in, the mail home opens on the synchronized inbox
        LoginBean.getInstance().doLogin("alice", "alice1234");
        await(() -> EventBus.getDefault().getStickyEvent(McLoginEvent.class));
        MailUtil.openMail(app);
        Robolectric.buildActivity(WelcomeActivity.class, await(() -> shadowOf(app).getNextStartedActivity())).setup();
        Robolectric.buildActivity(AccountValidateActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent home = await(() -> shadowOf(app).getNextStartedActivity());
        inbox = Robolectric.buildActivity(NewMessageList.class, home).setup().get();
        await(() -> MailListTest.page(inbox).getAdapter().getItemCount() >= 3);
        account = Preferences.getPreferences(app).getDefaultAccount();
    }

    @After
    public void tearDown() {
        if (account != null) {
            RemoteStore.removeInstance(account);
        }
        AppStart.reset();
        server.stop();
    }

    /** The message screen with the intent the message list starts for a row (NewMessageListFragment: MessageViewActivity.start). */
    private MessageViewActivity open(String folder, String uid) throws Exception {
        Intent intent = MessageViewActivity.intent(app, new MessageReference(account.getUuid(), folder, uid, null));
        MessageViewActivity activity = Robolectric.buildActivity(MessageViewActivity.class, intent).setup().get();
        await(() -> ((TextView) activity.findViewById(R.id.title)).getText().length() > 0);
        return activity;
    }

    private JsonObject serverMessage(String folderId, String subject) {
        for (JsonElement folder : server.getMail().folders("alice@corp.example")) {
            if (folderId.equals(folder.getAsJsonObject().get("folderId").getAsString())) {
                for (JsonElement m : folder.getAsJsonObject().getAsJsonArray("messages")) {
                    if (m.getAsJsonObject().get("subject").getAsString().equals(subject)) return m.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A tap; ButterKnife's click listeners take one tap a frame, so the frame runs first. */
    private static void click(View view) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        view.performClick();
    }

    private static void pick(String action) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action));
    }

    /** A row of the inbox opens its message: header, text and flag; read / flag through the action sheet; reply; delete after the question. */
    @Test
    public void readMessageMarkReplyAndDelete() throws Exception {
        MailListTest.row(inbox, "Lunch on Friday").findViewById(R.id.lay_root).performClick();
        MessageViewActivity activity = Robolectric.buildActivity(MessageViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        await(() -> ((TextView) activity.findViewById(R.id.title)).getText().length() > 0);
        assertEquals("Lunch on Friday", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("carol", ((TextView) activity.findViewById(R.id.sender)).getText().toString());
        assertEquals("alice, bob", ((TextView) activity.findViewById(R.id.receiver)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cc_address).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.state_flagged).getVisibility());
        WebView body = (WebView) ((ViewGroup) activity.findViewById(R.id.content_container)).getChildAt(1);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Noon at the canteen?"));
        click(activity.findViewById(R.id.action_more));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail_header).getVisibility());

        click(activity.findViewById(R.id.action_flag));
        pick(app.getString(R.string.unflag_action));
        assertEquals(View.GONE, activity.findViewById(R.id.state_flagged).getVisibility());
        click(activity.findViewById(R.id.action_flag));
        pick(app.getString(R.string.mark_as_read_action));
        await(() -> serverMessage("f-inbox", "Lunch on Friday").get("isRead").getAsInt() == 1
                && serverMessage("f-inbox", "Lunch on Friday").get("flag").getAsInt() == 0);

        click(activity.findViewById(R.id.action_reply_all));
        Intent reply = shadowOf(activity).getNextStartedActivity();
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, reply).setup().get();
        assertEquals("Re: Lunch on Friday", ((EditText) compose.findViewById(com.melletix.k9.R.id.subject)).getText().toString());
        assertEquals(2, ((ChipsView) compose.findViewById(com.melletix.k9.R.id.to)).getChips().size());
        ((EditText) compose.findViewById(com.melletix.k9.R.id.message_content)).setText("Yes, see you there.");
        compose.findViewById(com.melletix.k9.R.id.send).performClick();
        await(compose::isFinishing);
        JsonObject sent = serverMessage("f-sent", "RE: Lunch on Friday");
        assertTrue(sent.get("body").getAsString().contains("Yes, see you there."));
        assertEquals("carol@corp.example;bob@corp.example", sent.get("toRecipients").getAsString().replace(',', ';'));

        activity.findViewById(R.id.delete_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment question = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog-" + R.id.dialog_confirm_delete);
        ((AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        await(() -> serverMessage("f-inbox", "Lunch on Friday") == null);
        assertNull(account.getLocalStore().getMessage(account.getInboxFolderName(), "m-2"));
    }

    /** All the addresses of a long To field; an attachment downloads with its progress on its button and opens. */
    @Test
    public void attachmentDownloadsAndOpens() throws Exception {
        MessagingController.getInstance(app).synchronizeMailbox(account, ARCHIVE);
        MessageViewActivity activity = open(ARCHIVE, "m-10");
        click(activity.findViewById(R.id.action_more));
        clickText(activity.findViewById(R.id.receiver_address), app.getString(R.string.mail_display_all_address));
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddressListActivity.class.getName(), all.getComponent().getClassName());
        ViewGroup content = Robolectric.buildActivity(AddressListActivity.class, all).setup().get().findViewById(android.R.id.content);
        assertEquals(4, ((android.widget.ListView) content.getChildAt(0)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.attachment).getVisibility());

        // the web engine has drawn the text: the attachment list comes below it
        WebView body = (WebView) ((ViewGroup) activity.findViewById(R.id.content_container)).getChildAt(1);
        shadowOf(body).getWebViewClient().onPageFinished(body, "about:blank");
        RecyclerView files = await(() -> {
            RecyclerView view = activity.findViewById(R.id.file_recycle_view);
            view.measure(0, 0);
            view.layout(0, 0, 1000, 1000);
            return view.getChildCount() > 0 ? view : null;
        });
        ProgressButton button = files.getChildAt(0).findViewById(R.id.attachment_button);
        assertEquals(0, button.getState());
        button.performClick();
        assertEquals(1, button.getState());
        Intent view = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(3, button.getState());
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertEquals("1. Budget approved\n2. Next review in March\n", IOUtils.toString(in, StandardCharsets.UTF_8));
        }
    }

    /**
     * A download that fails (the server has lost the content) gives the row back its download button. One cut short
     * (fewer bytes than the attachment's size) is not told as complete when its file closes.
     */
    @Test
    public void failedDownloadCanBeTriedAgain() throws Exception {
        MessagingController.getInstance(app).synchronizeMailbox(account, ARCHIVE);
        MessageViewActivity activity = open(ARCHIVE, "m-10");
        for (JsonElement folder : server.getMail().folders("alice@corp.example")) {
            for (JsonElement m : folder.getAsJsonObject().getAsJsonArray("messages")) m.getAsJsonObject().remove("attachments");
        }
        WebView body = (WebView) ((ViewGroup) activity.findViewById(R.id.content_container)).getChildAt(1);
        shadowOf(body).getWebViewClient().onPageFinished(body, "about:blank");
        RecyclerView files = activity.findViewById(R.id.file_recycle_view);
        ProgressButton button = await(() -> {
            files.measure(0, 0);
            files.layout(0, 0, 1000, 1000);
            return files.getChildCount() > 0 ? (ProgressButton) files.getChildAt(0).findViewById(R.id.attachment_button) : null;
        });
        button.performClick();
        assertEquals(1, button.getState());
        await(() -> {
            files.measure(0, 0);
            files.layout(0, 0, 1000, 1000);
            ProgressButton now = files.getChildAt(0).findViewById(R.id.attachment_button);
            return now.getState() == 0 && app.getString(R.string.mail_attachment_download).equals(now.getText().toString());
        });
        boolean[] complete = {false};
        ProgressFileOutputStream.ProgressListener listener = (tag, current, total, done) -> complete[0] |= done;
        ProgressFileOutputStream.addListener(listener);
        try (ProgressFileOutputStream out = new ProgressFileOutputStream(new java.io.File(app.getCacheDir(), "cut.part"), "cut", 10)) {
            out.write(new byte[4], 0, 4);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ProgressFileOutputStream.removeListener(listener);
        assertFalse(complete[0]);
    }

    /** A plain exported event (no METHOD, no SUMMARY, its length a DURATION) in the afternoon shows with its times. */
    @Test
    public void plainAfternoonEventShows() throws Exception {
        serverMessage("f-archive", "Design review").getAsJsonArray("attachments").get(0).getAsJsonObject().addProperty("content",
                "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Corp//Mail//EN\r\nBEGIN:VEVENT\r\nUID:plain-1@corp.example\r\n"
                        + "DTSTAMP:20261121T100000Z\r\nDTSTART:20990310T130000\r\nDURATION:PT1H\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
        MessagingController.getInstance(app).synchronizeMailbox(account, ARCHIVE);
        MessageViewActivity activity = open(ARCHIVE, "m-11");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calendar_content_lin).getVisibility());
        assertEquals("13:00 - 14:00", ((TextView) activity.findViewById(R.id.time_tv)).getText().toString());
    }

    /** An invitation shows its meeting; accepting sends the organizer a REPLY calendar with the answer. */
    @Test
    public void invitationAcceptSendsReply() throws Exception {
        MessagingController.getInstance(app).synchronizeMailbox(account, ARCHIVE);
        MessageViewActivity activity = open(ARCHIVE, "m-11");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calendar_content_lin).getVisibility());
        assertEquals("Design review", ((TextView) activity.findViewById(R.id.calendar_title_tv)).getText().toString());
        assertEquals("Room 4", ((TextView) activity.findViewById(R.id.address_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.request_method).getVisibility());

        activity.findViewById(R.id.accept_tv).performClick();
        JsonObject reply = await(() -> serverMessage("f-sent", app.getString(R.string.calendar_accept) + ":Design review"));
        assertEquals("bob@corp.example", reply.get("toRecipients").getAsString());
        String ics = reply.getAsJsonArray("attachments").get(0).getAsJsonObject().get("content").getAsString();
        assertTrue(ics, ics.contains("METHOD:REPLY"));
        assertTrue(ics, ics.contains("PARTSTAT=ACCEPTED"));
        assertTrue(ics, ics.contains("UID:review-1@corp.example"));
        assertEquals(app.getString(R.string.mail_action_send_success), ShadowToast.getTextOfLatestToast());
    }
}
