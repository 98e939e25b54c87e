package com.drarezo.mail;

import android.app.Application;

import com.branoro.stub.MailServer;
import com.branoro.stub.MamServer;
import com.drarezo.mail.controller.MessagingController;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.internet.MimeHeader;
import com.melletix.k9.mail.internet.MimeMessage;
import com.melletix.k9.mail.store.RemoteStore;
import com.melletix.k9.mail.store.exchange.ExchangeFolder;
import com.melletix.k9.mail.store.exchange.ExchangeStore;
import com.yonghui.zsyh.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The Exchange store and the sync into the local store, against the mail stand-in (stubs/server/mail.json). */
@RunWith(RobolectricTestRunner.class)
public class ExchangeSyncTest {
    private static final String INBOX = "Inbox\u0005@f-inbox";
    private Application app;
    private MamServer server;
    private Account account;
    private ExchangeStore store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppStart.startMam();
        account = account("alice1234");
        store = (ExchangeStore) RemoteStore.getInstance(account);
    }

    @After
    public void tearDown() {
        RemoteStore.removeInstance(account);
        AppStart.reset();
        server.stop();
    }

    private Account account(String password) {
        Account account = Preferences.getPreferences(app).newAccount();
        account.setStoreUri("exchange://alice%40corp.example:" + password + "@127.0.0.1:" + server.getPort());
        return account;
    }

    private JsonObject serverMessage(String folderId, String itemId) {
        for (JsonElement folder : server.getMail().folders("alice@corp.example")) {
            if (!folder.getAsJsonObject().get("folderId").getAsString().equals(folderId)) continue;
            for (JsonElement m : folder.getAsJsonObject().getAsJsonArray("messages")) {
                if (m.getAsJsonObject().get("itemId").getAsString().equals(itemId)) return m.getAsJsonObject();
            }
        }
        return null;
    }

    private int serverCount(String folderId) {
        for (JsonElement folder : server.getMail().folders("alice@corp.example")) {
            if (folder.getAsJsonObject().get("folderId").getAsString().equals(folderId)) {
                return folder.getAsJsonObject().getAsJsonArray("messages").size();
            }
        }
        return -1;
    }

    /** The folder tree comes with its children's children; the special folders are named from the display names. */
    @Test
    public void folderTreeAndSync() throws Exception {
        MessagingController controller = MessagingController.getInstance(app);
        controller.listFolders(account);
        assertEquals(INBOX, account.getInboxFolderName());
        assertEquals("Drafts\u0005@f-drafts", account.getDraftsFolderName());
        assertEquals("Sent Items\u0005@f-sent", account.getSentFolderName());
        assertEquals("Trash\u0005@f-trash", account.getTrashFolderName());
        assertEquals(Collections.singletonList("Projects\u0005@f-projects"), account.getLocalStore().getFolderNames("f-inbox"));
        assertEquals(Collections.singletonList("Archive 2026\u0005@f-archive"), account.getLocalStore().getFolderNames("f-projects"));
        assertEquals(3, controller.synchronizeMailbox(account, INBOX));
        assertEquals(Arrays.asList("m-2", "m-1", "m-3"), account.getLocalStore().getMessageUids(INBOX));
        assertTrue(Arrays.equals(new int[]{3, 2}, account.getLocalStore().getFolderCounts(INBOX)));
        // read marks and flags go to the server and into the local store
        controller.setFlagSync(account, INBOX, Arrays.asList("m-1", "m-2"), Flag.SEEN, true);
        controller.setFlagSync(account, INBOX, Collections.singletonList("m-1"), Flag.FLAGGED, true);
        assertEquals(1, serverMessage("f-inbox", "m-1").get("isRead").getAsInt());
        assertEquals(1, serverMessage("f-inbox", "m-1").get("flag").getAsInt());
        assertEquals(0, account.getLocalStore().getUnreadCount(INBOX));
        // a message deleted on the server leaves the local store at the next sync
        controller.setFlagSync(account, INBOX, Collections.singletonList("m-3"), Flag.DELETED, true);
        assertEquals(2, controller.synchronizeMailbox(account, INBOX));
        assertFalse(account.getLocalStore().getMessageUids(INBOX).contains("m-3"));
    }

    /** A message gone from the server takes its attachments along: the one stored next has its own only, not yet here. */
    @Test
    public void goneMessageTakesItsAttachments() throws Exception {
        MessagingController controller = MessagingController.getInstance(app);
        controller.listFolders(account);
        String archive = "Archive 2026\u0005@f-archive";
        com.google.gson.JsonArray messages = server.getMail().folders("alice@corp.example").get(2).getAsJsonObject().getAsJsonArray("messages");
        JsonElement notes = messages.remove(0);
        controller.synchronizeMailbox(account, archive); // m-11, its invitation downloaded
        messages.remove(0);
        controller.synchronizeMailbox(account, archive); // m-11 gone
        messages.add(notes);
        controller.synchronizeMailbox(account, archive);
        List<com.drarezo.mail.mailstore.LocalPart> parts = account.getLocalStore().getMessage(archive, "m-10").getAttachments();
        assertEquals(1, parts.size());
        assertFalse(parts.get(0).getFile().exists());
    }

    /** A refused token is renewed once and the request repeated; a wrong password fails. */
    @Test
    public void tokenRenewedOnceOn401() throws Exception {
        ExchangeFolder inbox = store.getFolder(INBOX);
        assertEquals(2, inbox.getUnreadMessageCount());
        server.getMail().expireTokens();
        assertEquals(3, inbox.getMessageCount());
        assertEquals(Arrays.asList("token", "API/Email/getFolder", "API/Email/getFolder", "token", "API/Email/getFolder"),
                server.getMail().getCalls());
        try {
            new ExchangeStore(account("wrong"), new com.melletix.k9.mail.store.exchange.ExchangeHttpClient.ExchangeHttpClientFactory()).checkSettings();
            fail();
        } catch (MessagingException expected) {
        }
    }

    /** The sent time is the server's, given with an offset or with the UTC designator. */
    @Test
    public void sentTimeWithOffsetOrUtcDesignator() throws Exception {
        serverMessage("f-inbox", "m-2").addProperty("dateTimeSent", "2026-12-15T11:00:00Z");
        ExchangeFolder inbox = store.getFolder(INBOX);
        List<com.melletix.k9.mail.store.exchange.ExchangeMessage> fetched = Arrays.asList(inbox.getMessage("m-1"), inbox.getMessage("m-2"));
        com.melletix.k9.mail.FetchProfile profile = new com.melletix.k9.mail.FetchProfile();
        profile.add(com.melletix.k9.mail.FetchProfile.Item.BODY);
        inbox.fetch(fetched, profile, null);
        assertEquals(java.time.Instant.parse("2026-12-14T09:30:00Z").toEpochMilli(), fetched.get(0).getSentDate().getTime());
        assertEquals(java.time.Instant.parse("2026-12-15T11:00:00Z").toEpochMilli(), fetched.get(1).getSentDate().getTime());
    }

    /** Search and fetch, move and copy, send, save, reply and forward. */
    @Test
    public void searchMoveCopyAndSend() throws Exception {
        MessagingController.getInstance(app).listFolders(account);
        ExchangeFolder inbox = store.getFolder(INBOX);
        List<? extends Message> hits = inbox.search("lunch", com.melletix.k9.mail.Folder.SearchCondition.SUBJECT, EnumSet.of(Flag.FLAGGED), null);
        assertEquals(1, hits.size());
        assertEquals("Lunch on Friday", hits.get(0).getSubject());
        assertEquals("carol@corp.example", hits.get(0).getFrom()[0].getAddress());
        List<com.melletix.k9.mail.store.exchange.ExchangeMessage> fetched = new ArrayList<>();
        fetched.add(inbox.getMessage("m-1"));
        com.melletix.k9.mail.FetchProfile profile = new com.melletix.k9.mail.FetchProfile();
        profile.add(com.melletix.k9.mail.FetchProfile.Item.BODY);
        inbox.fetch(fetched, profile, null);
        assertEquals("Quarterly report", fetched.get(0).getSubject());

        inbox.moveMessages(Collections.singletonList(inbox.getMessage("m-1")), store.getFolder("Projects\u0005@f-projects"));
        inbox.copyMessages(Collections.singletonList(inbox.getMessage("m-2")), store.getFolder("Projects\u0005@f-projects"));
        assertEquals(2, serverCount("f-projects"));
        assertEquals(2, serverCount("f-inbox"));

        store.sendMessages(Arrays.asList(composed("Outbox", null, null, "Hello", "bob@corp.example"),
                composed("Outbox", "m-2", MimeHeader.ReplyType.REPLY_ALL, null, null),
                composed("Outbox", "m-3", MimeHeader.ReplyType.FORWARD, null, "erin@corp.example"),
                composed(account.getDraftsFolderName(), null, null, "Draft", "bob@corp.example")));
        assertEquals(3, serverCount("f-sent"));
        assertEquals("Draft", server.getMail().folders("alice@corp.example").get(3).getAsJsonObject()
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("subject").getAsString());
        List<String> subjects = new ArrayList<>();
        for (JsonElement m : server.getMail().folders("alice@corp.example").get(4).getAsJsonObject().getAsJsonArray("messages")) {
            subjects.add(m.getAsJsonObject().get("subject").getAsString() + " -> " + m.getAsJsonObject().get("toRecipients").getAsString());
        }
        assertEquals(Arrays.asList("Hello -> bob@corp.example", "RE: Lunch on Friday -> carol@corp.example,bob@corp.example",
                "FW: Welcome -> erin@corp.example"), subjects);
    }

    /** A message composed in the folder (drafts: to be saved): new (inReplyTo null) or answering the server's message inReplyTo. */
    private MimeMessage composed(String folderName, String inReplyTo, MimeHeader.ReplyType type, String subject, String to) {
        final ExchangeFolder folder = store.getFolder(folderName);
        MimeMessage message = new MimeMessage() {
            {
                mFolder = folder;
            }
        };
        if (inReplyTo != null) {
            message.addHeader("In-Reply-To", inReplyTo);
            message.addHeader("Reply_Type", type.toString());
        }
        if (subject != null) message.addHeader("Subject", subject);
        if (to != null) message.addHeader("To", to);
        message.setServerExtra("<p>text</p>");
        return message;
    }
}
