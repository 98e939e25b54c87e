/*
 * Hosts a pager of folder message lists for one account and wires the toolbar, dropdown, search
 * and edit mode around whichever page is current. onCreate picks the account (first uuid of the
 * intent, else the default), builds the folder list from the local store and opens the requested
 * page. Most actions ask mPagerAdapter.getCurrentFragment() at the moment they run, so they follow
 * the page the user has swiped to, and each such call copes with a null fragment. Controller
 * events reach that page through mFolderListener only between onResume and onPause.
 */
package com.drarezo.mail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.branoro.commonui.widget.HackyViewPager;
import com.drarezo.mail.Account;
import com.drarezo.mail.Preferences;
import com.drarezo.mail.R;
import com.drarezo.mail.adapter.MessageDropdownNewAdapter;
import com.drarezo.mail.adapter.MessagePagerNewAdapter;
import com.drarezo.mail.controller.MessagingController;
import com.drarezo.mail.fragment.NewMessageListFragment;
import com.drarezo.mail.mailstore.LocalStore;
import com.melletix.k9.activity.MessageCompose;
import com.melletix.k9.activity.MessageList;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail home: one message list page per folder of the account (MessagePagerNewAdapter, with
 * the flagged pseudo-folder after the inbox), opened on the folder the intent names
 * (MessageList's extras account_uuids / folders). The title shows the page's folder and unread
 * count; tapping it drops down the folders, its action searches the folder. A long press on a message starts the edit mode:
 * the bar over the toolbar selects all / counts / cancels, the list's bar marks or deletes. The
 * button writes a new mail.
 */
public class NewMessageList extends MailBaseActivity implements NewMessageListFragment.ActivityCallback {
    /**
     * The folder name of the flagged pseudo-folder, which loadFolders inserts into the page list
     * right after the inbox.
     */
    static final String FLAGGED_FOLDER = "K9Mail-FLAGGED";

    /**
     * These views are assigned by ButterKnife.bind in onCreate and are null before it.
     */
    Toolbar toolbar;
    AppBarLayout appbar;
    FloatingActionButton fab;
    View selectBar;
    TextView actionSelectAll;
    TextView selectTitle;
    TextView actionCancel;
    HackyViewPager viewpager;

    /** Set by a build that must start a VPN before the mail server can be reached. */
    public IBoeVpnCallBack iBoeVpnCallBack;

    public interface IBoeVpnCallBack {
        void startVpn();
    }

    private Account mAccount;
    private MessagePagerNewAdapter mPagerAdapter;
    private MessageDropdownNewAdapter mDropdownAdapter;
    private MessagingController mController;
    private boolean mSelectAll;
    /**
     * Returned by getActivityListener when no page fragment exists, so callers never get null; its
     * callbacks do nothing.
     */
    private final ActivityListener mEmptyListener = new ActivityListener();

    /** Hears of every sync and folder change while the screen is shown and hands them to the page shown. */
    private final ActivityListener mFolderListener = new ActivityListener() {
        @Override
        public void synchronizeMailboxStarted(Account account, String folder) {
            // Each event looks up the current page again, so after a swipe the next event goes to
            // the new page.
            getActivityListener().synchronizeMailboxStarted(account, folder);
        }

        @Override
        public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox, int numNewMessages) {
            getActivityListener().synchronizeMailboxFinished(account, folder, totalMessagesInMailbox, numNewMessages);
        }

        @Override
        public void synchronizeMailboxFailed(Account account, String folder, String message) {
            getActivityListener().synchronizeMailboxFailed(account, folder, message);
        }

        @Override
        public void folderStatusChanged(Account account, String folderName, int unreadMessageCount) {
            getActivityListener().folderStatusChanged(account, folderName, unreadMessageCount);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message_list);
        ButterKnife.bind(this);
        initActionbar(toolbar);
        mController = MessagingController.getInstance(this);

        Intent intent = getIntent();
        Preferences preferences = Preferences.getPreferences(this);
        String[] accountUuids = intent.getStringArrayExtra(MessageList.EXTRA_ACCOUNT_UUIDS);
        // An unknown uuid in the extra gives null here, while an absent extra falls back to the
        // default account or the first account.
        mAccount = accountUuids != null && accountUuids.length > 0 ? preferences.getAccount(accountUuids[0])
                : preferences.getDefaultAccount();
        // With no account there is nothing to page through, so the screen closes before any
        // adapter is built.
        if (mAccount == null) {
            finish();
            return;
        }

        mPagerAdapter = new MessagePagerNewAdapter(getSupportFragmentManager(), mAccount, this);
        mPagerAdapter.replaceAll(loadFolders());
        mDropdownAdapter = new MessageDropdownNewAdapter(this);
        mPagerAdapter.attach(mDropdownAdapter);
        viewpager.setAdapter(mPagerAdapter);

        List<String> folders = intent.getStringArrayListExtra(MessageList.EXTRA_FOLDERS);
        String folder = folders != null && !folders.isEmpty() ? folders.get(0) : mAccount.getAutoExpandFolderName();
        // A null folder gives -1, and Math.max maps any negative index to the first page; the
        // false argument switches pages without a scroll animation.
        int index = folder == null ? -1 : mPagerAdapter.getFolderIndex(folder);
        viewpager.setCurrentItem(Math.max(0, index), false);

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolders();
            }
        });
    }

    /** The account's folders as the local store holds them (each top folder, then its subfolders), the flagged pseudo-folder after the inbox. */
    private List<FolderInfoHolder> loadFolders() {
        LocalStore store = mAccount.getLocalStore();
        List<String> names = new ArrayList<>();
        addFolders(store, null, names);
        // indexOf gives -1 when the inbox name is not among the folders, so the flagged folder
        // then goes first at index 0; with the inbox at 2 it lands at 3.
        int inbox = names.indexOf(mAccount.getInboxFolderName());
        names.add(inbox + 1, FLAGGED_FOLDER);
        List<FolderInfoHolder> holders = new ArrayList<>();
        for (String name : names) {
            // getFolder is called for the pseudo-folder name too, so the flagged page gets a
            // holder like any real folder.
            holders.add(new FolderInfoHolder(this, store.getFolder(name), mAccount));
        }
        return holders;
    }

    /**
     * Depth-first: each folder is followed at once by its whole subtree, e.g. Inbox, Inbox/Work,
     * Sent. A null first id means the folder's children are not read.
     */
    private static void addFolders(LocalStore store, String parentId, List<String> names) {
        for (String name : store.getFolderNames(parentId)) {
            names.add(name);
            String folderId = store.getFolderIds(name)[0];
            if (folderId != null) {
                addFolders(store, folderId, names);
            }
        }
    }

    private void showFolders() {
        // The dropdown does not open in edit mode, matching the locked pager.
        if (mAdapterEditMode()) {
            return;
        }
        final ListPopupWindow popup = new ListPopupWindow(this);
        popup.setAdapter(mDropdownAdapter);
        popup.setAnchorView(toolbar);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped dropdown item is mapped back through the pager adapter to its page
                // index.
                viewpager.setCurrentItem(mPagerAdapter.getIndex(mDropdownAdapter.getItem(position)));
                popup.dismiss();
            }
        });
        popup.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mail_home, menu);
        return true;
    }

    /** The search of the folder shown. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            NewMessageListFragment fragment = mPagerAdapter.getCurrentFragment();
            // With no page fragment the search starts with a null folder name.
            MessageSearch.start(this, mAccount.getUuid(), fragment == null ? null : fragment.getFolderName(false));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean mAdapterEditMode() {
        NewMessageListFragment fragment = mPagerAdapter.getCurrentFragment();
        return fragment != null && fragment.getEditMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mController != null) {
            // Registered only while the screen is in the foreground; onPause removes it, so a
            // paused screen gets no controller events.
            mController.addListener(mFolderListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mController != null) {
            mController.removeListener(mFolderListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode, and only a second press leaves the screen.
        if (mAdapterEditMode()) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    void clickFab() {
        startActivity(new Intent(this, MessageCompose.class));
    }

    void clickSelectAll() {
        NewMessageListFragment fragment = mPagerAdapter.getCurrentFragment();
        if (fragment != null) {
            // The toggle flips between select all and select none; the first tap after inEditMode
            // selects all, because inEditMode resets the flag to false.
            mSelectAll = !mSelectAll;
            fragment.selectAll(mSelectAll);
            actionSelectAll.setText(mSelectAll ? R.string.mail_select_none : R.string.mail_select_all);
        }
    }

    void clickCancel() {
        exitEditMode();
    }

    @Override
    public void inEditMode() {
        NewMessageListFragment fragment = mPagerAdapter.getCurrentFragment();
        if (fragment == null) {
            return;
        }
        mSelectAll = false;
        actionSelectAll.setText(R.string.mail_select_all);
        updateSelectTitle(0);
        selectBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the toolbar's space, so the layout under the select bar
        // does not shift.
        toolbar.setVisibility(View.INVISIBLE);
        // Locking the pager keeps the user on the page whose messages are being selected.
        viewpager.setLocked(true);
        fab.hide();
        fragment.setEditMode(true);
    }

    @Override
    public void exitEditMode() {
        // The bars are restored even when no fragment exists, so the screen never stays in the
        // edit layout.
        NewMessageListFragment fragment = mPagerAdapter.getCurrentFragment();
        selectBar.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        viewpager.setLocked(false);
        fab.show();
        if (fragment != null) {
            fragment.setEditMode(false);
        }
    }

    @Override
    public void updateSelectTitle(int selectCount) {
        selectTitle.setText(getString(R.string.mail_selected_count, selectCount));
    }

    @Override
    public void enableActionBarProgress(boolean progress) {
    }

    @Override
    public void updateUnreadCount(String textForTitle, int unreadMessageCount) {
        // Zero unread shows just the folder text; e.g. 5 unread formats mail_unread_title with the
        // text and 5.
        getSupportActionBar().setTitle(unreadMessageCount > 0
                ? getString(R.string.mail_unread_title, textForTitle, unreadMessageCount) : textForTitle);
    }

    @Override
    public void showFab() {
        fab.show();
    }

    @Override
    public void hideFab() {
        fab.hide();
    }

    /** The listener of the page shown: the controller's news of a sync or count go to it. */
    @Override
    public ActivityListener getActivityListener() {
        NewMessageListFragment fragment = mPagerAdapter == null ? null : mPagerAdapter.getCurrentFragment();
        return fragment == null ? mEmptyListener : fragment.getActivityListener();
    }
}
