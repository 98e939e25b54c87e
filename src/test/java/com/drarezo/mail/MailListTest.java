package com.drarezo.mail;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.bean.LoginBean;
import com.branoro.events.McLoginEvent;
import com.branoro.stub.MamServer;
import com.branoro.utils.MailUtil;
import com.drarezo.mail.activity.AccountValidateActivity;
import com.drarezo.mail.activity.MessageReference;
import com.drarezo.mail.activity.MessageSearch;
import com.drarezo.mail.activity.MessageViewActivity;
import com.drarezo.mail.activity.MoreMailFoldersActivity;
import com.drarezo.mail.activity.NewMessageList;
import com.drarezo.mail.adapter.MessagePagerNewAdapter;
import com.drarezo.mail.adapter.SearchViewPagerAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.melletix.k9.midea.WelcomeActivity;
import com.yonghui.zsyh.AppStart;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.drarezo.mail.MailEntryTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mail home (NewMessageList) and a folder's message list (NewMessageListFragment), opened from the app's mail
 * entry on alice's mailbox of stubs/server/mail.json.
 */
@RunWith(RobolectricTestRunner.class)
public class MailListTest {
    private static final String INBOX = "Inbox\u0005@f-inbox";
    private Application app;
    private MamServer server;
    private ActivityController<NewMessageList> mailHome;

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

    /** The mail entry's way to the mail home, which syncs and shows the inbox. */
    private NewMessageList openInbox() throws Exception {
        MailUtil.openMail(app);
        Robolectric.buildActivity(WelcomeActivity.class, await(() -> shadowOf(app).getNextStartedActivity())).setup();
        Robolectric.buildActivity(AccountValidateActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent home = await(() -> shadowOf(app).getNextStartedActivity());
        mailHome = Robolectric.buildActivity(NewMessageList.class, home).setup();
        NewMessageList list = mailHome.get();
        await(() -> page(list).getAdapter().getItemCount() >= 3);
        return list;
    }

    /** The message list of the page shown. */
    static RecyclerView page(NewMessageList list) {
        return recycler(fragmentView(list));
    }

    private static View fragmentView(NewMessageList list) {
        ViewPager pager = list.findViewById(R.id.viewpager);
        return ((MessagePagerNewAdapter) pager.getAdapter()).getCurrentFragment().getView();
    }

    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row (its frame: the message over its swipe actions) showing the subject on the page shown. */
    static View row(NewMessageList list, String subject) {
        View text = AppStart.findText(page(list), subject);
        if (text == null) return null;
        View view = text;
        while (view.getId() != R.id.lay_root) view = (View) view.getParent();
        return (View) view.getParent();
    }

    private static String title(NewMessageList list) {
        return String.valueOf(((Toolbar) list.findViewById(R.id.toolbar)).getTitle());
    }

    /** The server's copy of the message in alice's mailbox (null when it is in none of the folders given). */
    private JsonObject serverMessage(String itemId, String... folderIds) {
        JsonArray folders = server.getMail().folders("alice@corp.example");
        synchronized (server.getMail()) {
            for (JsonElement folder : folders) {
                if (folderIds.length > 0 && !Arrays.asList(folderIds).contains(folder.getAsJsonObject().get("folderId").getAsString())) {
                    continue;
                }
                for (JsonElement message : folder.getAsJsonObject().getAsJsonArray("messages")) {
                    if (itemId.equals(message.getAsJsonObject().get("itemId").getAsString())) return message.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Puts a read message into alice's inbox on the server. */
    private void addToInbox(String itemId, String subject, String date) {
        addTo("f-inbox", itemId, subject, date);
    }

    /** Puts a read message into the folder of alice's mailbox on the server. */
    private void addTo(String folderId, String itemId, String subject, String date) {
        JsonObject message = new JsonObject();
        message.addProperty("itemId", itemId);
        message.addProperty("subject", subject);
        message.addProperty("sender", "news@corp.example");
        message.addProperty("toRecipients", "alice@corp.example");
        message.addProperty("body", "<p>news</p>");
        message.addProperty("isRead", 1);
        message.addProperty("flag", 0);
        message.addProperty("dateTimeSent", date);
        synchronized (server.getMail()) {
            for (JsonElement folder : server.getMail().folders("alice@corp.example")) {
                if (folderId.equals(folder.getAsJsonObject().get("folderId").getAsString())) {
                    folder.getAsJsonObject().getAsJsonArray("messages").add(message);
                }
            }
        }
    }

    /** J1/J2: the mail home opens on the inbox, newest first, with its unread count; a tap opens the reader. */
    @Test
    public void inboxShowsTheMailboxAndOpensAMessage() throws Exception {
        NewMessageList list = openInbox();
        assertEquals(Arrays.asList("Lunch on Friday", "Quarterly report", "Welcome"),
                AppStart.texts(page(list)).stream().filter(t -> t.equals("Lunch on Friday") || t.equals("Quarterly report")
                        || t.equals("Welcome")).collect(java.util.stream.Collectors.toList()));
        await(() -> title(list).equals("Inbox (2)"));
        row(list, "Quarterly report").findViewById(R.id.lay_root).performClick();
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageViewActivity.class.getName(), reader.getComponent().getClassName());
        String uuid = Preferences.getPreferences(app).getDefaultAccount().getUuid();
        assertEquals(new MessageReference(uuid, INBOX, "m-1", null), MessageReference.parse(reader.getStringExtra("reference")));

        // a pull synchronizes the folder: the server's new mail comes in
        PullToRefreshRecyclerView pull = fragmentView(list).findViewById(R.id.swipe_refresh);
        await(() -> !pull.isRefreshing()); // the sync on opening has ended
        addToInbox("m-new", "Project plan", "2026-12-16T07:00:00+0000");
        pull.setRefreshing();
        await(() -> row(list, "Project plan") != null);
    }

    /** The swipe actions: read and flag reach the server and the count; a delete is undone, then done on dismissal. */
    @Test
    public void swipeActionsReadFlagAndDeleteWithUndo() throws Exception {
        NewMessageList list = openInbox();
        await(() -> title(list).equals("Inbox (2)"));
        row(list, "Quarterly report").findViewById(R.id.action_read).performClick();
        await(() -> title(list).equals("Inbox (1)"));
        assertEquals(1, serverMessage("m-1").get("isRead").getAsInt());
        await(() -> row(list, "Quarterly report").findViewById(R.id.unread).getVisibility() == View.GONE);
        row(list, "Quarterly report").findViewById(R.id.action_flag).performClick();
        await(() -> serverMessage("m-1").get("flag").getAsInt() == 1);
        await(() -> row(list, "Quarterly report").findViewById(R.id.flag).getVisibility() == View.VISIBLE);

        // delete: the row goes at once, undo brings it back and nothing reaches the server
        row(list, "Lunch on Friday").findViewById(R.id.action_delete).performClick();
        await(() -> row(list, "Lunch on Friday") == null);
        assertEquals("Inbox", title(list));
        AppStart.findText(list.getWindow().getDecorView(), "Undo").performClick();
        await(() -> row(list, "Lunch on Friday") != null);
        assertEquals("Inbox (1)", title(list));
        assertNotNull(serverMessage("m-2", "f-inbox"));

        // deleted again and left: the snackbar's end deletes it on the server
        row(list, "Lunch on Friday").findViewById(R.id.action_delete).performClick();
        await(() -> serverMessage("m-2", "f-inbox") == null);
        await(() -> row(list, "Lunch on Friday") == null);
    }

    /** A second delete while the first one's undo still shows: both reach the server. */
    @Test
    public void secondDeleteWhileUndoShows() throws Exception {
        NewMessageList list = openInbox();
        row(list, "Lunch on Friday").findViewById(R.id.action_delete).performClick();
        await(() -> row(list, "Lunch on Friday") == null);
        row(list, "Welcome").findViewById(R.id.action_delete).performClick();
        await(() -> serverMessage("m-2", "f-inbox") == null && serverMessage("m-3", "f-inbox") == null);
    }

    /** Edit mode: a long press selects, the top bar counts and selects all, the bottom bar marks and deletes. */
    @Test
    public void editModeMarksAndDeletesTheSelection() throws Exception {
        NewMessageList list = openInbox();
        View selectBar = list.findViewById(R.id.select_bar);
        TextView selectTitle = list.findViewById(R.id.select_title);
        row(list, "Welcome").findViewById(R.id.lay_root).performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, selectBar.getVisibility());
        row(list, "Welcome").findViewById(R.id.lay_root).performClick();
        row(list, "Quarterly report").findViewById(R.id.checkbox).performClick();
        assertEquals("2 selected", selectTitle.getText().toString());
        list.findViewById(R.id.action_select_all).performClick();
        assertEquals("3 selected", selectTitle.getText().toString());

        // mark: every selected message read
        View bottomBar = fragmentView(list).findViewById(R.id.select_bar);
        AppStart.findText(bottomBar, "Mark").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppStart.findText(sheet.getWindow().getDecorView(), "Mark as read").performClick();
        await(() -> serverMessage("m-1").get("isRead").getAsInt() == 1 && serverMessage("m-2").get("isRead").getAsInt() == 1);
        await(() -> title(list).equals("Inbox"));
        assertEquals(View.GONE, selectBar.getVisibility());

        // delete one selected message
        row(list, "Welcome").findViewById(R.id.lay_root).performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        row(list, "Welcome").findViewById(R.id.lay_root).performClick();
        AppStart.findText(bottomBar, "Delete").performClick();
        await(() -> row(list, "Welcome") == null);
        assertFalse(selectBar.getVisibility() == View.VISIBLE);
        await(() -> serverMessage("m-3", "f-inbox") == null);
    }

    /** The flagged pseudo-folder (the page after the inbox) lists the flagged mail of every folder. */
    @Test
    public void flaggedFolderListsFlaggedMail() throws Exception {
        NewMessageList list = openInbox();
        ((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(1);
        await(() -> title(list).equals("Flagged (1)"));
        await(() -> row(list, "Lunch on Friday") != null);
        assertNull(row(list, "Quarterly report"));
        assertNull(row(list, "Welcome"));
        // the page's pull (a remote search for flagged mail) ends before the server stops
        await(() -> !((PullToRefreshRecyclerView) page(list).getParent()).isRefreshing());
    }

    /** Load more: the list keeps the newest 25 messages; the footer brings the next ones from the server. */
    @Test
    public void loadMoreBringsOlderMessages() throws Exception {
        for (int i = 0; i < 30; i++) {
            addToInbox("old-" + i, "Old news " + i, String.format("2026-11-%02dT08:00:00+0000", i + 1));
        }
        NewMessageList list = openInbox();
        await(() -> page(list).getAdapter().getItemCount() == 26);
        RecyclerView recycler = page(list);
        recycler.scrollToPosition(25);
        await(() -> AppStart.findText(recycler, "Load more messages") != null);
        AppStart.findText(recycler, "Load more messages").performClick();
        await(() -> recycler.getAdapter().getItemCount() == 33);
    }

    /** Whether the folder of alice's mailbox on the server holds a message of this subject. */
    private boolean onServer(String folderId, String subject) {
        synchronized (server.getMail()) {
            for (JsonElement folder : server.getMail().folders("alice@corp.example")) {
                if (!folderId.equals(folder.getAsJsonObject().get("folderId").getAsString())) continue;
                for (JsonElement message : folder.getAsJsonObject().getAsJsonArray("messages")) {
                    if (subject.equals(message.getAsJsonObject().get("subject").getAsString())) return true;
                }
            }
        }
        return false;
    }

    /** Selects the message in edit mode, takes the mark sheet's action (Move or Copy) and opens the folder picker it starts. */
    private MoreMailFoldersActivity pickFolderFor(NewMessageList list, String subject, String action) throws Exception {
        row(list, subject).findViewById(R.id.lay_root).performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        row(list, subject).findViewById(R.id.lay_root).performClick();
        AppStart.findText(fragmentView(list).findViewById(R.id.select_bar), "Mark").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AppStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action).performClick();
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreMailFoldersActivity.class.getName(), picker.getComponent().getClassName());
        MoreMailFoldersActivity folders = Robolectric.buildActivity(MoreMailFoldersActivity.class, picker).setup().get();
        await(() -> AppStart.findText(folders.findViewById(R.id.recycle_view), "Projects") != null);
        return folders;
    }

    /** J8/J9 move: the picker lists the common folders and the own ones; the folder tapped gets the message, which leaves the inbox. */
    @Test
    public void moveToAPickedFolder() throws Exception {
        NewMessageList list = openInbox();
        MoreMailFoldersActivity folders = pickFolderFor(list, "Quarterly report", "Move");
        View recycler = folders.findViewById(R.id.recycle_view);
        assertEquals(Arrays.asList("Common folders", "Drafts", "Inbox", "Junk E-mail", "Sent Items", "Trash", "My folders", "Projects"),
                AppStart.texts(recycler));
        ((View) AppStart.findText(recycler, "Projects").getParent()).performClick();
        assertTrue(folders.isFinishing());
        await(() -> onServer("f-projects", "Quarterly report"));
        assertFalse(onServer("f-inbox", "Quarterly report"));
        await(() -> row(list, "Quarterly report") == null);
        // the target folder's page brings it into the local store
        ((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(2);
        await(() -> row(list, "Quarterly report") != null);
    }

    /** J8/J9 copy, into a subfolder: its parent's arrow shows it (one level deeper); the message stays in the inbox too. */
    @Test
    public void copyToAPickedSubfolder() throws Exception {
        NewMessageList list = openInbox();
        MoreMailFoldersActivity folders = pickFolderFor(list, "Welcome", "Copy");
        View recycler = folders.findViewById(R.id.recycle_view);
        assertNull(AppStart.findText(recycler, "Archive 2026"));
        View projects = AppStart.findText(recycler, "Projects");
        ((View) projects.getParent()).findViewById(R.id.folder_expand).performClick();
        await(() -> AppStart.findText(recycler, "Archive 2026") != null);
        View archive = (View) AppStart.findText(recycler, "Archive 2026").getParent();
        assertTrue(archive.getPaddingLeft() > ((View) AppStart.findText(recycler, "Projects").getParent()).getPaddingLeft());
        archive.performClick();
        await(() -> onServer("f-archive", "Welcome"));
        assertTrue(onServer("f-inbox", "Welcome"));
        ((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(3);
        await(() -> row(list, "Welcome") != null);
        ((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(0);
        await(() -> row(list, "Welcome") != null);
    }

    /** The home's Search opens the search of the folder; a keyword's Subject tab finds the local mail, its footer the server's. */
    @Test
    public void searchFindsLocalThenRemoteMail() throws Exception {
        NewMessageList list = openInbox();
        addTo("f-archive", "m-remote", "Quarterly plan", "2026-12-16T07:00:00+0000"); // on the server only: a folder never synced
        shadowOf(list).clickMenuItem(R.id.action_search);
        MessageSearch search = Robolectric.buildActivity(MessageSearch.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search)).setText("Quarterly");
        ViewPager pager = search.findViewById(R.id.viewpager);
        await(() -> "All".contentEquals(pager.getAdapter().getPageTitle(0)));
        pager.setCurrentItem(3); // Subject
        // the Subject tab's page: the local match only, not the inbox's other mail
        View page = await(() -> {
            View view = ((SearchViewPagerAdapter) pager.getAdapter()).getCurrentFragment().getView();
            return view != null && AppStart.findText(view, "Quarterly report") != null && AppStart.findText(view, "Welcome") == null ? view : null;
        });
        assertNull(AppStart.findText(page, "Quarterly plan"));
        // not found here: the footer's server search brings it
        await(() -> AppStart.findText(page, "Search the server")).performClick();
        await(() -> AppStart.findText(page, "Quarterly plan") != null);
    }

    /** A search with a hit, one with none (its page empties), then another with a hit: each shows its own rows. */
    @Test
    public void searchWithoutAHitEmptiesThePage() throws Exception {
        NewMessageList list = openInbox();
        shadowOf(list).clickMenuItem(R.id.action_search);
        MessageSearch search = Robolectric.buildActivity(MessageSearch.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager pager = search.findViewById(R.id.viewpager);
        for (String[] step : new String[][]{{"Quarterly", "Quarterly report"}, {"Nothing like it", ""}, {"Lunch", "Lunch on Friday"}}) {
            ((EditText) search.findViewById(R.id.search)).setText(step[0]);
            await(() -> {
                Fragment page = ((SearchViewPagerAdapter) pager.getAdapter()).getCurrentFragment();
                RecyclerView rows = page == null || page.getView() == null ? null : recycler(page.getView());
                return rows != null && rows.getAdapter().getItemCount() == (step[1].isEmpty() ? 1 : 2) // and the footer
                        && (step[1].isEmpty() || AppStart.findText(rows, step[1]) != null);
            });
        }
    }

    /** After Settings' clear (its account deleted), mail opens again: set up afresh, it shows the inbox. */
    @Test
    public void mailOpensAgainAfterSettingsClear() throws Exception {
        openInbox();
        mailHome.pause().stop().destroy(); // the user leaves the mail home for the me tab's settings
        Robolectric.buildActivity(com.branoro.activity.SettingActivity.class).setup().get()
                .findViewById(com.yonghui.zsyh.R.id.setting_clear_message).performClick();
        assertNull(Preferences.getPreferences(app).getDefaultAccount());
        openInbox();
    }
}
