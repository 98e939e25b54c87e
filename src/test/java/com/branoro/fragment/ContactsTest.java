package com.branoro.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.activity.ChatActivity;
import com.branoro.activity.MainActivity;
import com.branoro.activity.OrganizationActivity;
import com.branoro.activity.RemarksEditActivity;
import com.branoro.activity.SearchActivity;
import com.branoro.activity.VCardActivity;
import com.branoro.core.impl.Organization;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.bean.ConfigBean;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SessionManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.widget.watermark.WaterMarkDrawable;
import com.branoro.service.ConnectService;
import com.branoro.stub.MamServer;
import com.google.gson.Gson;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts tab of a MainActivity reached by a MAM login (alice), against the organisation stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private MamServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startMam();
        main = AppStart.loginToMain();
    }

    @After
    public void tearDown() {
        AppStart.reset();
        server.stop();
    }

    /** The contacts tab's view once it lists the given text. */
    private View contactsShowing(String text) throws InterruptedException {
        main.findViewById(R.id.contact_rbtn).performClick();
        View tab = main.findViewById(R.id.pullToRefreshListView);
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(main.findViewById(R.id.pullToRefreshListView), text) != null));
        return tab;
    }

    /** The organisation provider's row count under the path (e.g. "dept"). */
    private static int providerRows(String path) {
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.yonghui.zsyh.provider.organization/" + path), null, null, null, null)) {
            return rows.getCount();
        }
    }

    /** The flags of the next ConnectService start the app asks for, or 0. */
    private static int nextSync() throws InterruptedException {
        int[] flags = {0};
        AppStart.idleUntil(() -> {
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (ConnectService.class.getName().equals(intent.getComponent().getClassName())) flags[0] = intent.getFlags();
            }
            return flags[0] != 0;
        });
        return flags[0];
    }

    /** Runs the directory sync service as the app starts it after a first login, until the people are stored. */
    private static void syncDirectory() throws InterruptedException {
        Robolectric.buildService(ConnectService.class, new Intent().setFlags(ConnectService.FLAG_FORCE_SYNC)).create().startCommand(0, 1);
        assertTrue(AppStart.idleUntil(() -> providerRows("user") == 4));
    }

    /**
     * The department chooser (as the web plugins start it, with a limit of one) opens the synchronised tree level by
     * level; a box chooses a department, one past the limit is refused, and OK returns the chosen ones.
     */
    @Test
    public void chooseDepartments() throws Exception {
        syncDirectory();
        main.startActivityForResult(new Intent(main.getPackageName() + ".DepartChooseActivity").putExtra("limit", 1), 1);
        Activity chooser = AppStart.follow(shadowOf(main).getNextStartedActivity());
        View root = chooser.getWindow().getDecorView();
        click(root, "Example Group");
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(root, "Sales") != null));
        ListView departs = chooser.findViewById(R.id.listView);
        departs.getChildAt(0).findViewById(com.branoro.R.id.checkbox).performClick();
        departs.getChildAt(1).findViewById(com.branoro.R.id.checkbox).performClick();
        assertEquals("OK (1)", ((TextView) chooser.findViewById(R.id.chooser_ok)).getText().toString());
        chooser.findViewById(R.id.chooser_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        String json = shadowOf(chooser).getResultIntent().getStringExtra("choose_depart");
        assertTrue(json, json.contains("\"id\":\"11\"") && !json.contains("\"id\":\"12\""));
    }

    /**
     * After the first login the whole directory is stored: the sync service fetches every department and its people
     * (served by OrganizationProvider) and the sync dialog closes; the next start finds them and asks for no sync.
     */
    @Test
    public void directorySyncAfterLogin() throws Exception {
        assertEquals(ConnectService.FLAG_FORCE_SYNC, nextSync());
        syncDirectory();
        assertEquals(4, providerRows("user"));
        assertEquals(3, providerRows("dept"));
        assertTrue(AppStart.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        AppStart.follow(new Intent(main, MainActivity.class));
        assertEquals(ConnectService.FLAG_NO_SYNC, nextSync());
    }

    /** Alice may see the organisation watermark (her app access): the contacts list lies under it. */
    @Test
    public void watermarkOverContacts() throws Exception {
        View tab = contactsShowing("Colleagues");
        assertTrue(((FrameLayout) tab.getRootView().findViewById(R.id.content_framelayout)).getForeground() instanceof WaterMarkDrawable);
    }

    /** The first visit of the contacts tab shows its guide once; "I know" closes it and later visits show none. */
    @Test
    public void firstUseTipsOnce() throws Exception {
        ConfigBean.getInstance().config("user_first_contact", false, true);
        main = (MainActivity) AppStart.follow(new Intent(main, MainActivity.class));
        String tip = main.getString(R.string.tips_contact_guide);
        contactsShowing("Colleagues");
        assertTrue(AppStart.idleUntil(() -> AppStart.texts(main.getWindow().getDecorView()).contains(tip)));
        main.clickKnown(null);
        AppStart.idleUntil(() -> false);
        assertFalse(AppStart.texts(main.getWindow().getDecorView()).contains(tip));
        main.findViewById(R.id.message_rbtn).performClick();
        contactsShowing("Colleagues");
        assertFalse(AppStart.texts(main.getWindow().getDecorView()).contains(tip));
        assertTrue(ConfigBean.getInstance().getBoolean("user_first_contact"));
    }

    /** A long press on a contact asks to delete it; confirmed, the server forgets it and the list reloads without it. */
    @Test
    public void deleteContact() throws Exception {
        View tab = contactsShowing("Bob Example");
        View row = AppStart.findText(tab, "Bob Example");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(tab, "Bob Example") == null));
        assertNotNull(AppStart.findText(tab, "Carol Example"));
    }

    /** Tapping a group's header folds its members away; tapping again shows them. */
    @Test
    public void groupCollapsesAndExpands() throws Exception {
        View tab = contactsShowing("Colleagues");
        View header = AppStart.findText(tab, "Colleagues");
        while (!header.isClickable()) header = (View) header.getParent();
        header.performClick();
        AppStart.idleUntil(() -> AppStart.findText(tab, "Bob Example") == null);
        assertNull(AppStart.findText(tab, "Bob Example"));
        AppStart.findText(tab, "Colleagues");
        header.performClick();
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(tab, "Bob Example") != null));
    }

    /** Waits for the text under root and taps the view that takes the tap. */
    static void click(View root, String text) throws InterruptedException {
        assertTrue(text, AppStart.idleUntil(() -> AppStart.findText(root, text) != null));
        View view = AppStart.findText(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * The organisation shortcut opens the tree: a department opens below the path, a person opens the card, back goes up.
     * An interceptor registered for the organisation client sees its requests.
     */
    @Test
    public void browseOrganisation() throws Exception {
        List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        Organization.addRestInterceptos(chain -> {
            seen.add(chain.request().url().encodedPath());
            return chain.proceed(chain.request());
        });
        Organization.getInstance(main).redirect();
        View tab = contactsShowing("Colleagues");
        tab.findViewById(R.id.organization_layout).performClick();
        Activity org = AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(org instanceof OrganizationActivity);
        View root = org.getWindow().getDecorView();
        click(root, "Example Group");
        click(root, "Engineering");
        click(root, "Bob Example");
        Intent card = shadowOf(org).getNextStartedActivity();
        assertEquals(VCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("bob", card.getStringExtra("uid"));
        org.onBackPressed();
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(root, "Sales") != null));
        assertTrue(seen.toString(), seen.contains("/muc-api/dept/users"));
    }

    /** Opens the card of a contact from the contacts tab. */
    private VCardActivity card(String name) throws InterruptedException {
        View tab = contactsShowing(name);
        View row = AppStart.findText(tab, name);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        return (VCardActivity) AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The card of a contact shows the person from the organisation server; its button removes the contact, then adds it again. */
    @Test
    public void cardRemovesAndAddsContact() throws Exception {
        VCardActivity card = card("Bob Example");
        View root = card.getWindow().getDecorView();
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(root, "Remove from frequent contacts") != null));
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(root, "Team lead") != null));
        assertNotNull(AppStart.findText(root, "bob@example.com"));
        click(root, "Remove from frequent contacts");
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(root, "Add to frequent contacts") != null));
        click(root, "Add to frequent contacts");
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(root, "Remove from frequent contacts") != null));
    }

    /** The remark of a contact is edited from its card; the saved remark shows on the card. */
    @Test
    public void editRemarksFromCard() throws Exception {
        VCardActivity card = card("Bob Example");
        View root = card.getWindow().getDecorView();
        assertTrue(AppStart.idleUntil(() -> card.findViewById(R.id.vcard_remarks_container).getVisibility() == View.VISIBLE));
        card.findViewById(R.id.vcard_remarks_container).performClick();
        RemarksEditActivity edit = (RemarksEditActivity) AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.input)).setText("Sales contact");
        shadowOf(edit).clickMenuItem(com.branoro.wrap.R.id.action_send);
        assertTrue(AppStart.idleUntil(edit::isFinishing));
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(root, "Sales contact") != null));
    }

    /** A remark that cannot be sent (the server is gone) is reported; the editor stays open and no error goes unhandled. */
    @Test
    public void remarksFailureIsReported() throws Exception {
        List<Throwable> unhandled = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            RemarksEditActivity.start(main, "Bob", "bob");
            RemarksEditActivity edit = (RemarksEditActivity) AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            server.stop();
            shadowOf(edit).clickMenuItem(com.branoro.wrap.R.id.action_send);
            String failed = edit.getString(R.string.vcard_remarks_edit_failed);
            assertTrue(AppStart.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(edit.isFinishing());
            assertEquals(new ArrayList<Throwable>(), unhandled);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /** A remark is at most 20 characters; the counter shows the characters left. */
    @Test
    public void remarksLength() throws Exception {
        RemarksEditActivity.start(main, "Bob", "bob");
        RemarksEditActivity edit = (RemarksEditActivity) AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextView counter = edit.findViewById(R.id.word_number);
        assertEquals("17/20", counter.getText().toString());
        EditText input = edit.findViewById(R.id.input);
        input.setText("A remark longer than twenty characters");
        assertEquals(20, input.getText().length());
        assertEquals("0/20", counter.getText().toString());
    }

    /**
     * The search shortcut finds the organisation's people by part of a name (any case); a person found opens the
     * card and the keyword joins the history, which an empty box shows; a keyword that finds nobody says so. The
     * people found are kept in the organisation tables that OrganizationProvider serves.
     */
    @Test
    public void searchPeople() throws Exception {
        // the search also lists chat records: those of earlier tests (the IM database outlives a test) stay out
        com.branoro.im.sdk.database.IMSQLiteOpenHelper.getHelper().getWritableDatabase().delete("Message", null, null);
        contactsShowing("Colleagues").findViewById(R.id.search).performClick();
        SearchActivity search = (SearchActivity) AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View root = search.getWindow().getDecorView();
        EditText box = search.findViewById(com.branoro.R.id.search);
        box.setText("CAR");
        click(root, "Carol Example");
        assertNull(AppStart.findText(root, "Bob Example"));
        Intent card = shadowOf(search).getNextStartedActivity();
        assertEquals("carol", card.getStringExtra("uid"));
        // the people found are in the organisation tables that the app's provider reads
        try (android.database.Cursor found = search.getContentResolver().query(
                android.net.Uri.parse("content://com.yonghui.zsyh.provider.organization/search/user/carol"), null, null, null, null)) {
            assertEquals(1, found.getCount());
        }
        box.setText("");
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(root, "CAR") != null));
        box.setText("nobody");
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(root, search.getString(R.string.search_no_result, "nobody")) != null));
    }

    /**
     * The search also finds the stored chat records (a received message, kept as the IM client keeps it) and the
     * subscribed service accounts; a record opens its chat, an account its service chat.
     */
    @Test
    public void searchChatRecordsAndServices() throws Exception {
        ServiceBean.getInstance().loadService();
        assertTrue(AppStart.idleUntil(() -> {
            try {
                return !new ServiceDao(main).querySubed().isEmpty();
            } catch (java.sql.SQLException e) {
                return false;
            }
        }));
        IMMessage message = new Gson().fromJson("{mid:'m-1002',sId:'alice|bob',fId:'bob',fName:'Bob Example',toId:'alice',"
                + "type:0,subType:0,scene:'p2p',body:'{\\\"text\\\":\\\"See you in the canteen\\\"}',timestamp:1765800060}", IMMessage.class);
        MIMClient.getManager(MessageManager.class).createOrUpdate(message);
        MIMClient.getManager(SessionManager.class).updateByMessages(java.util.Collections.singletonList(message));
        contactsShowing("Colleagues").findViewById(R.id.search).performClick();
        SearchActivity search = (SearchActivity) AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View root = search.getWindow().getDecorView();
        ((EditText) search.findViewById(com.branoro.R.id.search)).setText("canteen");
        click(root, "See you in the canteen");
        assertEquals("alice|bob", shadowOf(search).getNextStartedActivity().getStringExtra(ChatActivity.EXTRA_SID));
        click(root, "Canteen");
        assertEquals(3, shadowOf(search).getNextStartedActivity().getIntExtra("sid", 0));
    }

    /** The phone's contacts (a stand-in for the phone's contacts provider): one contact with a number. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{1, "Dan Phone", "555-0100"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The address-book shortcut lists the phone's contacts (once allowed to read them); a contact dials its number. */
    @Test
    public void phoneAddressBook() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        contactsShowing("Colleagues").findViewById(R.id.address_book_layout).performClick();
        Activity book = AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(book.getWindow().getDecorView(), "Dan Phone") != null));
        ListView list = book.findViewById(R.id.contact_book_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("tel:555-0100", shadowOf(book).getNextStartedActivity().getDataString());
    }

    /** The groups shortcut lists the user's groups; a group created meanwhile (as the IM server's create_team reply stores it) joins the list and opens its chat. */
    @Test
    public void groupsList() throws Exception {
        contactsShowing("Colleagues").findViewById(R.id.group_layout).performClick();
        Activity groups = AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TeamInfo team = new Gson().fromJson("{\"team_id\":\"t1\",\"name\":\"Lunch club\"}", TeamInfo.class);
        MIMClient.getManager(GroupChatManager.class).saveTeamInfo(team);
        MIMClient.getManager(EventManager.class).postTeamCreatedEvent(team);
        assertTrue(AppStart.idleUntil(() -> AppStart.findText(groups.getWindow().getDecorView(), "Lunch club") != null));
        ListView list = groups.findViewById(R.id.listView);
        View row = AppStart.findText(groups.getWindow().getDecorView(), "Lunch club");
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent chat = shadowOf(groups).getNextStartedActivity();
        assertEquals("t1", chat.getStringExtra(ChatActivity.EXTRA_SID));
    }
}
