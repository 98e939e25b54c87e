/*
 * Shows one mail folder or one search tab as a list, loading rows from the email content provider
 * through a CursorLoader whose selection joins the search conditions with a filter that hides
 * messages waiting on an undo snackbar. The hosting activity must implement ActivityCallback, and
 * for search tabs SearchCallback; the fragment reports title, unread count, progress and edit mode
 * back through it. Controller callbacks arrive on MessageListActivityListener, which forwards UI
 * updates through MessageListHandler. The bottom select bar and the per-row swipe options set
 * flags, delete with undo, or send the selection to a folder picker whose reply comes back as a
 * MoreMailEvent.
 */
package com.drarezo.mail.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.drarezo.mail.Account;
import com.drarezo.mail.Preferences;
import com.drarezo.mail.activity.ActivityListener;
import com.drarezo.mail.activity.FolderInfoHolder;
import com.drarezo.mail.activity.MessageReference;
import com.drarezo.mail.activity.MessageSearch;
import com.drarezo.mail.activity.MessageViewActivity;
import com.drarezo.mail.activity.MoreMailFoldersActivity;
import com.drarezo.mail.activity.NewMessageList;
import com.drarezo.mail.activity.compose.MessageActions;
import com.drarezo.mail.adapter.LoadingFooterAdapter;
import com.drarezo.mail.adapter.MessageListAdapter;
import com.drarezo.mail.controller.MessagingController;
import com.drarezo.mail.event.MoreMailEvent;
import com.drarezo.mail.mailstore.LocalFolder;
import com.drarezo.mail.mailstore.LocalStore;
import com.drarezo.mail.provider.EmailProvider;
import com.drarezo.mail.search.LocalSearch;
import com.drarezo.mail.search.SqlQueryBuilder;
import com.drarezo.mail.table.MessageTable;
import com.drarezo.mail.view.MailLinearLayoutManager;
import com.drarezo.mail.view.SelectBottomBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.branoro.commonui.AppManager;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.commonui.widget.ActionSheet;
import com.branoro.commonui.widget.itemtouch.ItemTouchHelperExtension;
import com.yonghui.zsyh.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

public class NewMessageListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Keeps the first 19 columns of the threaded projection. The row handlers below read indices
     * 1, 8, 17 and 18 from cursors built with it, so those positions must keep their meaning if
     * the projection changes.
     */
    private static final String[] PROJECTION = Arrays.copyOf(
            MessageTable.THREADED_PROJECTION, 19);

    /**
     * Maps sort types to cursor comparators. It is filled once in the static block and wrapped
     * unmodifiable, so a put at runtime throws UnsupportedOperationException.
     */
    private static final Map<Account.SortType, Comparator<Cursor>> SORT_COMPARATORS;

    static {
        // fill the mapping at class time loading
        Map<Account.SortType, Comparator<Cursor>> map = new EnumMap<Account.SortType, Comparator<Cursor>>(
                Account.SortType.class);
        map.put(Account.SortType.SORT_ATTACHMENT, new MessageListFragmentComparators.AttachmentComparator());
        map.put(Account.SortType.SORT_DATE, new MessageListFragmentComparators.DateComparator());
        map.put(Account.SortType.SORT_ARRIVAL, new MessageListFragmentComparators.ArrivalComparator());
        map.put(Account.SortType.SORT_FLAGGED, new MessageListFragmentComparators.FlaggedComparator());
        map.put(Account.SortType.SORT_SUBJECT, new MessageListFragmentComparators.SubjectComparator());
        map.put(Account.SortType.SORT_SENDER, new MessageListFragmentComparators.SenderComparator());
        map.put(Account.SortType.SORT_UNREAD, new MessageListFragmentComparators.UnreadComparator());
        // make it immutable to prevent accidental alteration
        SORT_COMPARATORS = Collections.unmodifiableMap(map);
    }

    /**
     * Request codes for the folder picker. The one used is also kept in mChooseFolderRequest, and
     * onEvent reads it to decide whether the selection is moved or copied.
     */
    private static final int ACTIVITY_CHOOSE_FOLDER_MOVE = 1;
    private static final int ACTIVITY_CHOOSE_FOLDER_COPY = 2;

    private static final String ARG_SEARCH = "searchObject";
    private static final String ARG_IS_THREAD_DISPLAY = "isThreadedDisplay";

    private static final String STATE_MESSAGE_LIST = "listState";
    private static final String STATE_ACTIVE_MESSAGE = "activeMessage";
    private static final String STATE_REMOTE_SEARCH_PERFORMED = "remoteSearchPerformed";
    private static final String STATE_SELECTED_MESSAGES = "selectedMessages";

    private static final String ARG_THREADED_LIST = "threadedList";

    /**
     * Assigned in onActivityCreated from the hosting activity, which must implement
     * ActivityCallback or the cast throws ClassCastException.
     */
    private ActivityCallback mActivityCallback;
    private MessageListAdapter mAdapter;
    private LoadingFooterAdapter mFooterAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Inflated once and returned by every later onCreateView, so the ButterKnife bindings and the
     * adapters set on the RecyclerView outlive a view recreation.
     */
    private View mCacheView;
    /**
     * Puts the message rows of mAdapter and then the rows of mFooterAdapter into the single
     * adapter the RecyclerView shows.
     */
    private MergeAdapter mRecyclerAdapter;
    public ItemTouchHelperExtension mItemTouchHelper;
    public ItemTouchHelperExtension.Callback mCallback;

    @BindView(R.id.swipe_refresh)
    PullToRefreshRecyclerView refreshLayout;

    @BindView(R.id.select_bar)
    SelectBottomBar selectBar;

    @BindView(R.id.shadow)
    View shadow;

    /**
     * Built at field initialization, so it uses the looper of the thread that constructs the
     * fragment. It holds the fragment only weakly.
     */
    private MessageListHandler mHandler = new MessageListHandler(this);
    /**
     * Set from the arguments in onCreate and replaced by doSearch on search tabs. getFolderName,
     * onCreateLoader and the listener dereference it without a null check, so it must be set
     * before they run.
     */
    private LocalSearch mSearch = null;
    private Account.SortType mSortType = Account.SortType.SORT_DATE;
    private boolean mSortAscending = true;
    private boolean mSortDateAscending = false;
    private Account mAccount;
    private String mFolderName;
    private FolderInfoHolder mCurrentFolder;

    private MessagingController mController;
    private Parcelable mSavedListState;
    /**
     * Count shown in the title. It is lowered when messages are hidden for deletion, raised again
     * on undo, and overwritten by folderStatusChanged. It can drop below zero, and
     * updateWindowTitle clamps that.
     */
    private int mUnreadMessageCount;

    private Preferences mPreferences;
    private final ActivityListener mListener = new MessageListActivityListener();
    private Future<?> mRemoteSearchFuture = null;
    private boolean mRemoteSearchPerformed = false;
    /**
     * Remote search hits beyond the first page, keyed by folder name, as handed to
     * remoteSearchFinished. loadPageDataFromRemoteResult takes one page from it per footer tap.
     */
    private Map<String, List<Message>> mExtraSearchResultsMap = null;

    /**
     * Selected message list
     */
    private MessageListAdapter.SelectMessageList mDeleteMessageList;
    /** The selection to move or copy once the folder picker tells the folder (MoreMailEvent), and which of the two. */
    private List<MessageReference> mChooseFolderMessages;
    private int mChooseFolderRequest;

    /**
     * Implemented by the hosting activity. Edit-mode entry and exit, the select count, progress,
     * the title with its unread count and the floating button are driven from here.
     * getActivityListener supplies the listener used for mailbox sync and unread counts.
     */
    public interface ActivityCallback {

        void exitEditMode();

        void inEditMode();

        /**
         * 更新选中数据的数目
         *
         * @param selectCount
         */
        void updateSelectTitle(int selectCount);

        /**
         * Enable or disable progress display of the folder loading in the Activity's title bar
         *
         * @param progress
         */
        void enableActionBarProgress(boolean progress);

        /**
         * Notify the Activity to update the unread count display
         */
        void updateUnreadCount(String textForTitle, int unreadMessageCount);

        void showFab();

        void hideFab();

        ActivityListener getActivityListener();

    }

    /**
     * Tab index that doSearch passes to SearchCallback.getSearch; it is set through setPosition.
     */
    private int mViewPagerPosition;

    /**
     * Stores the search as an argument so it survives recreation, and decodeArguments reads it
     * back in onCreate. The visible hint starts false, so a page that is created but not shown
     * runs neither doSearch nor the unread-count update from onResume.
     */
    public static NewMessageListFragment newInstance(@NonNull LocalSearch search) {
        NewMessageListFragment fragment = new NewMessageListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SEARCH, search);
        fragment.setArguments(args);
        fragment.setUserVisibleHint(false); // initially false
        return fragment;
    }

    /**
     * Needs mPreferences, so onCreate sets that first. The account is the one named by the
     * search's first account uuid, and an empty uuid array would throw. A folder holder is built
     * only when the resolved folder name is non-empty.
     */
    private void decodeArguments() {
        Bundle args = getArguments();
        if (args != null) {
            mSearch = args.getParcelable(ARG_SEARCH);
            String[] accountUuids = mSearch.getAccountUuids();
            mAccount = mPreferences.getAccount(accountUuids[0]);
            this.mFolderName = getFolderName(false);
            mCurrentFolder = TextUtils.isEmpty(mFolderName) ? null : getFolderInfoHolder(mFolderName, mAccount);
        }
    }

    /**
     * Uses the search's first folder. With no folders, a flagged search gets the name
     * K9Mail-FLAGGED; otherwise the result is null when allowNull is true, or else the account's
     * inbox name. For example, an unflagged search with no folders yields the inbox for
     * decodeArguments, but null for onRemoteSearchRequested, which then passes a null folder to
     * the server search.
     */
    public String getFolderName(boolean allowNull) {
        List<String> result = mSearch.getFolderNames();
        if (result.isEmpty()) {
            if (mSearch.isFlaggedSearch()) {
                return "K9Mail-FLAGGED";
            } else if (allowNull) {
                return null;
            } else {
                return mAccount.getInboxFolderName();
            }
        }

        return result.get(0);
    }

    public void setPosition(int position) {
        mViewPagerPosition = position;
    }

    /**
     * Show the search results in this tab.
     */
    public void doSearch() {
        // Pull-to-refresh is turned off here. onLoadFinished sets it again from
        // isPullToRefreshAllowed, which depends on the search object's own manual flag.
        refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
        // The activity must implement SearchCallback, or the cast throws. The tab position picks
        // which search this page shows.
        LocalSearch search = ((SearchCallback) getActivity()).getSearch(mViewPagerPosition);

        // Skip the search if we're already looking at the same search
        if (mSearch != null && TextUtils.equals(mSearch.getName(), search.getName())) {
            return;
        }

        this.mSearch = search;

        mFolderName = null; // this is main page, no one folder
        mCurrentFolder = null; // remove the currentFolder info when we search
        mUnreadMessageCount = 0;// we clear search, then the original count will not be true
        // The footer offers a remote search when the search allows one. It is hidden instead when
        // remote search is off, or when the application package name contains boe.test.
        if (mSearch.enableRemoteSearch() && !getContext().getApplicationContext().getPackageName().contains("boe.test")) {
            mFooterAdapter.showSearchRemote();
        } else {

            mFooterAdapter.setVisible(false);
        }

        //update search result
        if (getActivity() instanceof MessageSearch && mAdapter != null) {
            // Passes the activity's current search text to the adapter, together with the search
            // tag as an integer, or 0 when there is no tag. A tag that is not an Integer makes the
            // cast throw.
            mAdapter.setKeyword(((MessageSearch) getActivity()).searchText.getText().toString(), mSearch.getTag() != null ? (Integer) mSearch.getTag() : 0);
        }

        // Restarting rather than initializing makes onCreateLoader run again, so the new mSearch
        // is used.
        restartLoader();
    }

    public ActivityListener getActivityListener() {
        return mListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // decodeArguments needs the preferences, so they are fetched first. The saved list state
        // is read before the arguments but does not depend on them.
        mPreferences = Preferences.getPreferences(getActivity());
        mController = MessagingController.getInstance(getActivity());
        restoreInstanceState(savedInstanceState);
        decodeArguments();
        // Registration lets onEvent receive folder-picker replies. onDestroy undoes it, so the bus
        // holds no reference to a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The folder picked for the selection that this list sent to the folder picker: moves or copies it there. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MoreMailEvent event) {
        // Every registered list fragment receives the event, so only the one that opened the
        // picker has a pending selection and acts on it. The field is cleared first, so a repeated
        // event does nothing. Any request other than move is treated as copy.
        if (mChooseFolderMessages == null) {
            return;
        }
        List<MessageReference> messages = mChooseFolderMessages;
        mChooseFolderMessages = null;
        if (mChooseFolderRequest == ACTIVITY_CHOOSE_FOLDER_MOVE) {
            moveMessages(event.getFolderInfoHolder().name, messages);
        } else {
            copy(messages, event.getFolderInfoHolder().name);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates and binds the view. Later calls return the same view, so a
        // recreated view keeps its RecyclerView, adapters and bindings.
        if (mCacheView == null) {
            mCacheView = inflater.inflate(com.drarezo.mail.R.layout.fragment_message_list, container, false);
            ButterKnife.bind(this, mCacheView);
        }

        return mCacheView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The RecyclerView lives inside the pull-to-refresh wrapper; onActivityCreated configures
        // it afterwards.
        mRecyclerView = refreshLayout.getRefreshableView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hosting activity must implement ActivityCallback, or this cast throws.
        mActivityCallback = (ActivityCallback) getActivity();
        ILoadingLayout proxy = refreshLayout.getLoadingLayoutProxy();
        proxy.setPullLabel(getString(com.drarezo.mail.R.string.pull_to_refresh_remote_search_from_local_search_pull));
        proxy.setReleaseLabel(getString(com.drarezo.mail.R.string.pull_to_refresh_remote_search_from_local_search_release));
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pulling the flagged pseudo-folder runs a server search for flagged messages
                // through this fragment's listener instead of a folder sync. For any other folder,
                // the pull ends at once without syncing while isLoginVpn is set; otherwise the
                // folder is synchronized through the activity's listener.
                if (TextUtils.equals(mFolderName, "K9Mail-FLAGGED")) {
                    Set<Flag> flagSet = new HashSet<>();
                    flagSet.add(Flag.FLAGGED);
                    mRemoteSearchFuture = mController.searchRemoteMessages(mAccount.getUuid(), null, null, Folder.SearchCondition.TEXT, flagSet, null, mListener);
                } else {
                    if (isLoginVpn) {
                        refreshLayout.onRefreshComplete();
                        return;
                    }
                    mController.synchronizeMailbox(mAccount, mFolderName, mActivityCallback.getActivityListener(), null);
                }
            }
        });
        selectBar.setOnButtonClickListener(new SelectBottomBar.OnButtonClickListener() {
            @Override
            public void onClickMark() {
                // Element 0 picks between the mark-read and mark-unread labels, and element 1
                // between the flag and unflag labels. The chosen labels later decide which value
                // setFlag writes.
                final boolean[] hasUnreadOrUnflagged = mAdapter.hasUnreadOrUnflagged();
                final String action1 = getString(hasUnreadOrUnflagged[0] ? com.drarezo.mail.R.string.mark_as_read_action : com.drarezo.mail.R.string.mark_as_unread_action);
                final String action2 = getString(hasUnreadOrUnflagged[1] ? com.drarezo.mail.R.string.flag_action : com.drarezo.mail.R.string.unflag_action);

                ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
                    @Override public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 2 and 3 (move, copy) open the folder picker for the selection.
                        if (index >= 2) {
                            // The references are kept in a field, not in the intent, and onEvent
                            // applies them when the picker answers. The request code doubles as
                            // the move-or-copy choice.
                            mChooseFolderMessages = mAdapter.getSelectMessageList().messageReferences;
                            mChooseFolderRequest = index == 2 ? ACTIVITY_CHOOSE_FOLDER_MOVE : ACTIVITY_CHOOSE_FOLDER_COPY;
                            startActivityForResult(new Intent(getActivity(), MoreMailFoldersActivity.class), mChooseFolderRequest);
                            mActivityCallback.exitEditMode();
                            return;
                        }
                        // Index 0 is the read action and index 1 the flag action, in the order
                        // given to setOtherButtonTitles. The value written is true when the
                        // offered label is the read or flag label. For example, when
                        // hasUnreadOrUnflagged()[0] is true, the label is mark as read and SEEN is
                        // set to true for the selected ids.
                        if (index == 0) {
                            mController.setFlag(mAccount, mAdapter.getSelectMessageIdList(), Flag.SEEN,
                                    TextUtils.equals(action1, getString(com.drarezo.mail.R.string.mark_as_read_action)));
                        } else {
                            mController.setFlag(mAccount, mAdapter.getSelectMessageIdList(), Flag.FLAGGED,
                                    TextUtils.equals(action2, getString(com.drarezo.mail.R.string.flag_action)));
                        }
                        mActivityCallback.exitEditMode();
                    }
                };

                ActionSheet.createBuilder(getContext(), getFragmentManager())
                        .setOtherButtonTitles(action1, action2, getString(com.drarezo.mail.R.string.move_action),
                                getString(com.drarezo.mail.R.string.copy_action))
                        .setCancelButtonTitle(android.R.string.cancel)
                        .setListener(listener)
                        .setCancelableOnTouchOutside(true)
                        .build().show();
            }

            @Override
            public void onClickDelete() {
                // The selection becomes the pending deletion. deleteMessages hides it and shows
                // the undo snackbar, and the controller deletes it only when that snackbar is
                // dismissed without undo.
                mDeleteMessageList = mAdapter.getSelectMessageList();
                deleteMessages();
                mActivityCallback.exitEditMode();
            }
        });

        // Rebuilt from the local store whenever a folder name is set, replacing the holder made in
        // decodeArguments.
        if (mFolderName != null) {
            mCurrentFolder = getFolderInfoHolder(mFolderName, mAccount);
        }

        // The adapters are created once per fragment instance and kept along with the cached view,
        // so their listeners are attached only once.
        if (mAdapter == null) {
            mAdapter = new MessageListAdapter(getActivity(), null, mFolderName);
            mAdapter.setOnItemClickListener(new MessageListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, Cursor cursor) {
                    // Column 17 is the account uuid, 18 the folder name and 1 the uid. A message
                    // whose tab or folder is the account's drafts folder opens in the composer;
                    // any other opens in the message view.
                    String accountUuid = cursor.getString(17);
                    String folderName = cursor.getString(18);
                    String uid = cursor.getString(1);
                    MessageReference message = new MessageReference(accountUuid, folderName, uid, null);

                    // Drafts are opened in the composer, everything else in the message view
                    if (TextUtils.equals(mSearch.getName(), mAccount.getDraftsFolderName()) ||
                            TextUtils.equals(message.getFolderName(), mAccount.getDraftsFolderName())) {
                        MessageActions.actionEditDraft(getContext(), message);
                    } else {
                        MessageViewActivity.start(getContext(), message);
                    }
                }
            });
            mAdapter.setOnItemLongClickListener(new MessageListAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(int position, Cursor cursor) {
                    mActivityCallback.inEditMode();
                }
            });
            mAdapter.setOnClickCheckListener(new MessageListAdapter.OnClickCheckListener() {
                @Override
                public void onClickCheck(int count) {
                    mActivityCallback.updateSelectTitle(count);
                    // The bottom bar's buttons stay disabled until at least one row is checked;
                    // setEditMode also starts the bar disabled.
                    selectBar.setEnabled(count > 0);
                }
            });
            mAdapter.setOnOptionListener(new MessageListAdapter.OnOptionListener() {
                @Override
                public void onRead(int position, Cursor cursor, long id, boolean isRead) {
                    // The row reports its current state, so writing the negation toggles it: a
                    // read message becomes unread, and a flagged one becomes unflagged.
                    mController.setFlag(mAccount, Collections.singletonList(id), Flag.SEEN, !isRead);
                }

                @Override
                public void onFlag(int position, Cursor cursor, long id, boolean isFlagged) {
                    mController.setFlag(mAccount, Collections.singletonList(id), Flag.FLAGGED, !isFlagged);
                }

                @Override
                public void onDelete(int position, Cursor cursor, long id) {
                    String accountUuid = cursor.getString(17);
                    String folderName = cursor.getString(18);
                    String uid = cursor.getString(1);
                    // Column 8 is 1 for a read message. An unread row adds 1 to the count taken
                    // off the title, so a folder showing 5 unread shows 4 after the delete, and 5
                    // again after undo.
                    boolean isRead = cursor.getInt(8) == 1;
                    MessageReference message = new MessageReference(accountUuid, folderName, uid, null);
                    // A new single-item list replaces any pending deletion. An earlier snackbar
                    // still deletes its own list when it is dismissed, because it captured that
                    // list.
                    mDeleteMessageList = new MessageListAdapter.SelectMessageList();
                    mDeleteMessageList.messageReferences = Collections.singletonList(message);
                    mDeleteMessageList.unreadCount = isRead ? 0 : 1;
                    deleteMessages();
                }
            });
        }
        if (mFooterAdapter == null) {
            mFooterAdapter = new LoadingFooterAdapter();
            mFooterAdapter.setOnItemClickListener(new LoadingFooterAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    // Taps do nothing until a search is set.
                    if (mSearch == null) {
                        return;
                    }

                    // If this is a search folder, tapping the entry will trigger a remote search.
                    if (mSearch.isManualSearch() || mSearch.isFlaggedSearch()) {
                        // check if search session search has already pulled in additional results from the server
                        if (mExtraSearchResultsMap != null && !mExtraSearchResultsMap.isEmpty()) {
                            // Extra hits already returned by the last remote search are paged in
                            // locally before the server is asked again.
                            loadPageDataFromRemoteResult();
                        } else {
                            onRemoteSearchRequested();
                        }
                    } else {
                        // For a folder, the footer loads more only when the holder says the server
                        // has more. The flagged pseudo-folder runs the flagged server search again
                        // instead of loading more.
                        if (mCurrentFolder != null && mCurrentFolder.moreMessages) {
                            if (TextUtils.equals(mCurrentFolder.name, "K9Mail-FLAGGED")) {
                                Set<Flag> flagSet = new HashSet<>();
                                flagSet.add(Flag.FLAGGED);
                                mRemoteSearchFuture = mController.searchRemoteMessages(mAccount.getUuid(), null, null, Folder.SearchCondition.TEXT, flagSet, null, mListener);
                            } else {
                                mController.loadMoreMessages(mAccount, mFolderName, null);
                            }
                        }
                    }
                }
            });
        }

        // A folder already known to have no more messages starts with the footer hidden.
        if (mCurrentFolder != null && !mCurrentFolder.moreMessages) {
            updateLoadingFooter(2);
        }


        if (mRecyclerAdapter == null) {
            mRecyclerAdapter = new MergeAdapter(mAdapter, mFooterAdapter);
        }
        // firstLoad is cleared in onResume, so the RecyclerView is set up once. Because the view
        // is cached, a later onActivityCreated reuses the adapter, divider, layout manager and
        // touch helper already attached instead of adding them again.
        if (firstLoad) {
            mRecyclerView.setAdapter(mRecyclerAdapter);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            mRecyclerView.setLayoutManager(new MailLinearLayoutManager(getActivity()));
            closeAnim(mRecyclerView);
            // Swiping is off in edit mode and for manual searches. It is checked at each swipe, so
            // it follows mode changes.
            mCallback = new MessageListAdapter.ItemTouchHelperCallback() {
                @Override
                public boolean isItemViewSwipeEnabled() {
                    return !mAdapter.getEditMode() && !mSearch.isManualSearch();
                }
            };
            mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
            mItemTouchHelper.attachToRecyclerView(mRecyclerView);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // The floating button shows only when scrolling stops outside edit mode;
                    // dragging, settling, or edit mode hides it.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !mAdapter.getEditMode()) {
                        mActivityCallback.showFab();
                    } else {
                        mActivityCallback.hideFab();
                    }
                }
            });
            initializeSortSettings();

            // Manual-search tabs do not load here; their loader starts through doSearch's
            // restartLoader once the tab is visible and resumed.
            if (!isManualSearch()) {
                LoaderManager loaderManager = getLoaderManager();
                loaderManager.initLoader(0, null, this);
            }
        }
    }

    /**
     * Zero durations, and no change animations on a SimpleItemAnimator, make the cursor swaps
     * after flag changes and deletions redraw rows without animating them.
     */
    private void closeAnim(RecyclerView rv) {
        RecyclerView.ItemAnimator itemAnimator = rv.getItemAnimator();
        itemAnimator.setAddDuration(0);
        itemAnimator.setChangeDuration(0);
        itemAnimator.setMoveDuration(0);
        itemAnimator.setRemoveDuration(0);
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Decided by whether the hosting activity implements SearchCallback, not by the search object.
     * isPullToRefreshAllowed and updateFolderMailCount ask mSearch instead.
     */
    public boolean isManualSearch() {
        return getActivity() != null && getActivity() instanceof SearchCallback;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            if (isManualSearch()) {
                doSearch();
            } else {
                updateFolderMailCount();
            }
        }
    }


    /**
     * True until the first onResume; onActivityCreated wires up the RecyclerView only while it is
     * true.
     */
    public boolean firstLoad = true;

    /**
     * Set from outside this class. While it is true, pulling a real folder ends without syncing,
     * and the automatic first refresh does not ask the activity to start its VPN.
     */
    public boolean isLoginVpn = false;


    @Override
    public void onResume() {
        super.onResume();
        firstLoad = false;
        List<Account> accountsWithNotification;
        Account account = mAccount;
        // A fragment with an account clears that account's notifications; without one, the
        // notifications of every configured account are cleared.
        if (account != null) {
            accountsWithNotification = Collections.singletonList(account);
        } else {
            accountsWithNotification = mPreferences.getAccounts();
        }

        for (Account accountWithNotification : accountsWithNotification) {
            mController.cancelNotificationsForAccount(accountWithNotification);
        }

        if (getUserVisibleHint()) {
            if (isManualSearch()) {
                doSearch();
            } else {
                updateFolderMailCount();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        // Check if remote search is in progress
        if (mRemoteSearchPerformed && mRemoteSearchFuture != null) {
            try {
                Log.i("MailSDK", "Remote search in progress, attempting to abort...");

                // Canceling the future stops any message fetches in progress.
                final boolean cancelSuccess = mRemoteSearchFuture.cancel(true); // mayInterruptIfRunning = true
                if (!cancelSuccess) {
                    Log.e("MailSDK", "Could not cancel remote search future.");
                }

                // Closing the folder will kill off the connection if we're mid-search.
                final Account searchAccount = mAccount;
                // The holder's folder, when there is one, is closed. A finished callback with zero
                // results is then sent, so the listener turns progress off and hides the footer,
                // provided the page is visible.
                final Folder remoteFolder = mCurrentFolder == null ? null : mCurrentFolder.folder;
                if (remoteFolder != null) {
                    remoteFolder.close();
                    // Send a remoteSearchFinished() message for good measure.
                    mListener.remoteSearchFinished(mCurrentFolder.name, 0, searchAccount.getRemoteSearchNumResults(), null);
                }
            } catch (Exception e) {
                // Since the user is going back, log and squash any exceptions.
                Log.e("MailSDK", "Could not abort remote search before going back", e);
            }
        }

        super.onStop();
    }

    /**
     * Initiate a remote search.<br>
     * <br>
     * CAUTION: <i>Only</i> call this method when all the local criteria fields
     * are present in {@link #mSearch}! This method sends the entire contents
     * of {@link #mSearch} to the server, both local and remote. Open the
     * envelope flap at your own risk.
     */
    private void onRemoteSearchRequested() {
        String searchAccount = mAccount.getUuid();

        // Marks that a server search may be running, which lets onStop try to cancel it.
        mRemoteSearchPerformed = true;
        // build the query string, excluding local search criteria; the tab's remote condition tells the field
        String queryString = mSearch.getRemoteSearchArguments();
        // A null flag array searches by query only. Otherwise its two entries are passed in order
        // as the controller's two flag-set arguments.
        Set<Flag>[] flagSet = mSearch.getRemoteSearchFlags();

        // allowNull lets a search without folder names reach the server with a null folder.
        String searchFolder = getFolderName(true);
        if (flagSet == null) {
            mRemoteSearchFuture = mController.searchRemoteMessages(searchAccount, searchFolder, queryString,
                    mSearch.getRemoteSearchCondition(), null, null, mListener);
        } else {
            mRemoteSearchFuture = mController.searchRemoteMessages(searchAccount, searchFolder, queryString,
                    mSearch.getRemoteSearchCondition(), flagSet[0], flagSet[1], mListener);
        }
    }

    public void updateFolderMailCount() {
        // Runs for folder pages only. The folder is recorded as the account's last selection, and
        // the controller reports the unread count through the activity's listener.
        if (mAccount == null || mFolderName == null || mSearch == null || mSearch.isManualSearch()) {
            return;
        }

        mAccount.setLastSelectedFolderName(mFolderName);
        mController.getFolderUnreadMessageCount(mAccount, mFolderName, mActivityCallback.getActivityListener());
        // autoRefresh works once. The first count update either asks the list activity to start
        // its VPN, when it has a VPN callback and isLoginVpn is false, or starts a pull refresh.
        // If a VPN callback exists and isLoginVpn is already true, nothing is refreshed.
        if (autoRefresh) {
            autoRefresh = false;
            Activity activity = AppManager.getCurrentActivity();
            if (activity instanceof NewMessageList) {
                NewMessageList newMessageList = (NewMessageList) activity;
                if (newMessageList.iBoeVpnCallBack != null) {
                    if (!isLoginVpn) {
                        newMessageList.iBoeVpnCallBack.startVpn();
                    }
                } else {
                    refresh();
                }
            } else {
                refresh();
            }
        }

        updateWindowTitle();
    }

    /**
     * A refresh in progress is completed first. The idle handler then sets the refreshing state
     * once the current thread's queue has no pending work, and returning false removes the handler
     * after that single run.
     */
    public void refresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.onRefreshComplete();
        }
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                refreshLayout.setRefreshing();
                return false;
            }
        });
    }

    public boolean autoRefresh = true;

    /**
     * Deletes nothing yet. The title count drops by the pending list's unread count, and the
     * restarted loader filters the pending uids out of the list. The snackbar decides whether the
     * controller really deletes them.
     */
    public void deleteMessages() {
        if (mDeleteMessageList != null) {
            mUnreadMessageCount -= mDeleteMessageList.unreadCount;
            updateWindowTitle();
            restartLoader();
            showRecoverSnackbar();
        }
    }

    public void showRecoverSnackbar() {
        if (getUserVisibleHint()) {
            // pending captures the list as it is now. The undo action and the dismissal callback
            // run later, after mDeleteMessageList may have been replaced.
            final MessageListAdapter.SelectMessageList pending = mDeleteMessageList;
            Snackbar snackBar = Snackbar.make(selectBar, com.drarezo.mail.R.string.mail_has_deleted, Snackbar.LENGTH_LONG);
            snackBar.setAction(com.drarezo.mail.R.string.action_undo, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Undo restores the title count, clears the pending list and restarts the
                    // loader so the rows reappear. The dismissal that follows then sees the action
                    // event and skips the delete.
                    if (mDeleteMessageList != null) {
                        mUnreadMessageCount += mDeleteMessageList.unreadCount;
                        updateWindowTitle();
                    }
                    mDeleteMessageList = null;
                    restartLoader();
                }
            });
            snackBar.setCallback(new Snackbar.Callback() {
                // This also fires after the undo action, in which case nothing is deleted. Only
                // the list this snackbar was shown for is deleted.
                @Override public void onDismissed(Snackbar snackbar, int event) {
                    if (event != DISMISS_EVENT_ACTION && pending != null) {
                        mController.deleteMessages(pending.messageReferences, null);
                    }
                    // Clears the field only when no newer deletion has replaced it, so a newer
                    // pending list stays filtered out of the loader.
                    if (mDeleteMessageList == pending) {
                        mDeleteMessageList = null;
                    }
                }
            });
            snackBar.show();
        }

    }

    /**
     * An empty destination or selection does nothing. The destination is stored as the last
     * selected folder of the first message's source folder; if that lookup fails, it is only
     * logged and the move still runs.
     */
    public void moveMessages(String destFolderName, List<MessageReference> messageReferenceList) {
        if (TextUtils.isEmpty(destFolderName) || messageReferenceList == null || messageReferenceList.isEmpty()) {
            return;
        }

        try {
            MessageReference firstMsg = messageReferenceList.get(0);
            Account account = mPreferences.getAccount(firstMsg.getAccountUuid());
            LocalFolder firstMgsFolder = getFolder(firstMsg.getFolderName(), account);
            firstMgsFolder.setLastSelectedFolderName(destFolderName);
        } catch (MessagingException e) {
            Log.e("MailSDK", "Error getting folder for setLastSelectedFolderName()", e);
        }

        move(messageReferenceList, destFolderName);
    }

    private enum FolderOperation {
        COPY, MOVE
    }


    /**
     * Copy the specified message to the specified folder.
     */
    private void copy(final List<MessageReference> messages, final String destination) {
        copyOrMove(messages, destination, FolderOperation.COPY);
    }

    private void move(final List<MessageReference> messages, final String destination) {
        copyOrMove(messages, destination, FolderOperation.MOVE);
    }

    /**
     * Works in two passes. The first checks every message and groups the messages by source
     * folder, so a single unsynced message aborts with a toast before any controller call.
     * Messages already in the destination are skipped. For example, two Inbox messages and one
     * Sent message moved to Sent give one moveMessages call for Inbox with two references. Each
     * group uses the account of its first message.
     */
    private void copyOrMove(List<MessageReference> messages, final String destination,
                            final FolderOperation operation) {
        Map<String, List<MessageReference>> folderMap = new HashMap<>();

        for (MessageReference message : messages) {
            if ((operation == FolderOperation.MOVE && !mController.isMoveCapable(message)) ||
                    (operation == FolderOperation.COPY && !mController.isCopyCapable(message))) {
                Toast.makeText(getActivity(), com.drarezo.mail.R.string.move_copy_cannot_copy_unsynced_message, Toast.LENGTH_LONG).show();

                // message isn't synchronized
                return;
            }

            String folderName = message.getFolderName();
            if (folderName.equals(destination)) {
                continue;
            }

            List<MessageReference> outMessages = folderMap.get(folderName);
            if (outMessages == null) {
                outMessages = new ArrayList<>();
                folderMap.put(folderName, outMessages);
            }

            outMessages.add(message);
        }

        for (Map.Entry<String, List<MessageReference>> entry : folderMap.entrySet()) {
            String folderName = entry.getKey();
            List<MessageReference> outMessages = entry.getValue();
            Account account1 = mPreferences.getAccount(outMessages.get(0).getAccountUuid());

            if (operation == FolderOperation.MOVE) {
                mController.moveMessages(account1, folderName, outMessages, destination);
            } else {
                mController.copyMessages(account1, folderName, outMessages, destination);
            }
        }
    }

    /**
     * A store error becomes an unchecked RuntimeException, which reaches callers such as
     * decodeArguments and onActivityCreated.
     */
    private FolderInfoHolder getFolderInfoHolder(String folderName, Account account) {
        try {
            LocalFolder localFolder = getFolder(folderName, account);
            return new FolderInfoHolder(getActivity(), localFolder, account);
        } catch (MessagingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the folder already opened, so callers can read its state directly.
     */
    private LocalFolder getFolder(String folderName, Account account) throws MessagingException {
        LocalStore localStore = account.getLocalStore();
        LocalFolder localFolder = localStore.getFolder(folderName);
        localFolder.open(1);

        return localFolder;
    }


    /**
     * state: 1 shows loading, 2 hides the footer, anything else shows "load more".
     */
    public void updateLoadingFooter(int state) {
        if (state == 1) {
            mFooterAdapter.showLoading();
        } else if (state == 2) {
            mFooterAdapter.setVisible(false);
        } else {
            mFooterAdapter.showLoadMore();
        }
    }

    /**
     * Update the Activity title bar and the unread count. This method does not do any actual
     * querying of the databases and therefore is fast enough to call from the main thread.
     */
    private void updateWindowTitle() {
        // Hidden or paused pages and search tabs leave the activity title alone. The count is
        // clamped, so a deletion that pushes it to -1 shows 0.
        if (!getUserVisibleHint() || !isResumed()) {
            return;
        }

        if (isManualSearch()) {
            return;
        }

        final String displayName = FolderInfoHolder.getDisplayName(getActivity(), mAccount, mSearch.getName());
        mActivityCallback.updateUnreadCount(displayName, Math.max(0, mUnreadMessageCount));
    }

    /**
     * Loader id 0 is the only loader here. Restarting discards the current query, so
     * onCreateLoader rebuilds it from the current search, sort and pending deletion.
     */
    private void restartLoader() {
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.restartLoader(0, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveListState(outState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        mActivityCallback.enableActionBarProgress(true);

        String accountUuid = mAccount.getUuid();
        // The query targets this account's messages uri on the email provider, so one fragment
        // lists one account. Progress is switched on as loading starts.
        Uri uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + accountUuid + "/messages");

        String[] projection = PROJECTION;

        StringBuilder query = new StringBuilder();
        List<String> queryArgs = new ArrayList<String>();

        // Hide messages that are pending deletion
        boolean filterDelete = mDeleteMessageList != null && mDeleteMessageList.messageReferences != null && mDeleteMessageList.messageReferences.size() > 0;
        if (filterDelete) {
            List<MessageReference> deleteList = mDeleteMessageList.messageReferences;
            // Wraps the search clause as (uid NOT IN (?,?)) AND ( ... ) for two pending uids. The
            // uids go into queryArgs first because placeholders bind by position, and the search
            // clause's own arguments are appended after them.
            query.append("(").append("uid").append(" NOT IN (");
            int n = deleteList.size();
            for (int i = 0; i < n; i++) {
                final MessageReference messageReference = deleteList.get(i);
                queryArgs.add(messageReference.getUid());
                query.append("?");
                if (i < n - 1) {
                    query.append(",");
                }
            }
            query.append(")) ").append(" AND (");
        }

        // The builder appends the search conditions and their arguments to the same text and list.
        // The closing parenthesis below matches the one opened for the delete filter.
        SqlQueryBuilder.buildWhereClause(mAccount, mSearch.getConditions(), query, queryArgs);
        if (filterDelete) {
            query.append(')');
        }


        String selection = query.toString();
        String[] selectionArgs = queryArgs.toArray(new String[queryArgs.size()]);

        String sortOrder = buildSortOrder();

        return new CursorLoader(getActivity(), uri, projection, selection, selectionArgs,
                sortOrder);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null result leaves the previous cursor and title untouched. An empty one is swapped in
        // like any other: the loader has closed the cursor the adapter showed.
        if (data == null) {
            return;
        }
        // The pull-to-refresh mode follows the current search on every load.
        setPullToRefreshEnabled(isPullToRefreshAllowed());

        updateWindowTitle();

        mAdapter.swapCursor(data);
        // A position saved across recreation is restored once, after the first cursor is in the
        // adapter. restoreListPosition clears mSavedListState, so later loads keep the user's
        // scroll.
        if (mSavedListState != null) {
            mHandler.restoreListPosition();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so the adapter keeps no reference to the cursor the loader is
        // releasing.
        mAdapter.swapCursor(null);
    }

    public void setPullToRefreshEnabled(boolean enable) {
        refreshLayout.setMode(enable ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
    }

    private boolean isPullToRefreshAllowed() {
        return mSearch != null && !mSearch.isManualSearch();
    }

    /**
     * Save the list state so we can restore it at a later time.
     *
     * @param outState
     */
    private void saveListState(Bundle outState) {
        // A position still waiting to be restored is saved as it is, since the layout manager has
        // not applied it yet; otherwise the layout manager's current state is saved.
        if (mSavedListState != null) {
            outState.putParcelable(STATE_MESSAGE_LIST, mSavedListState);
        } else {
            if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
                outState.putParcelable(STATE_MESSAGE_LIST,
                        mRecyclerView.getLayoutManager().onSaveInstanceState());
            }
        }
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // When called from onCreate, mRecyclerView is not assigned yet, so the state stays in
        // mSavedListState until onLoadFinished hands it to the handler.
        mSavedListState = savedInstanceState.getParcelable(STATE_MESSAGE_LIST);
        if (mSavedListState != null) {
            if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
                mRecyclerView.getLayoutManager().onRestoreInstanceState(mSavedListState);
            }
        }
        final String activeMessage = savedInstanceState.getString(STATE_ACTIVE_MESSAGE);
    }

    /**
     * The date direction is read separately because buildSortOrder uses it as the secondary order
     * for the other sort types.
     */
    private void initializeSortSettings() {
        mSortType = mAccount.getSortType();
        mSortAscending = mAccount.isSortAscending(mSortType);
        mSortDateAscending = mAccount.isSortAscending(Account.SortType.SORT_DATE);
    }

    private String buildSortOrder() {
        String sortColumn;
        switch (mSortType) {
            case SORT_ARRIVAL:
                sortColumn = "internal_date";
                break;
            case SORT_ATTACHMENT:
                // Boolean expressions sort 0 before 1, so ascending order puts messages with
                // attachments first, and likewise flagged messages for the flagged sort.
                sortColumn = "(attachment_count < 1)";
                break;
            case SORT_FLAGGED:
                sortColumn = "(flagged != 1)";
                break;
            case SORT_SENDER:
                sortColumn = "sender_list";
                break;
            case SORT_SUBJECT:
                sortColumn = "subject COLLATE NOCASE";
                break;
            case SORT_UNREAD:
                sortColumn = "read";
                break;
            case SORT_DATE:
            default:
                sortColumn = "date";
        }

        String sortDirection = (mSortAscending) ? " ASC" : " DESC";
        String secondarySort;
        if (mSortType == Account.SortType.SORT_DATE || mSortType == Account.SortType.SORT_ARRIVAL) {
            secondarySort = "";

        } else {
            secondarySort = "date" + ((mSortDateAscending) ? " ASC, " : " DESC, ");
        }

        // For subject, ascending, with dates descending, this yields subject COLLATE NOCASE ASC,
        // date DESC, id DESC. Date and arrival sorts get no secondary date, for example date DESC,
        // id DESC. id DESC breaks any remaining ties.
        return sortColumn + sortDirection + ", " + secondarySort + "id DESC";
    }

    /**
     * The argument means entering edit mode. The list gains bottom padding of the action bar
     * height while the select bar and its shadow are shown, pull-to-refresh and the footer are
     * turned off, and the bar starts disabled until onClickCheck sees a checked row.
     */
    public void setEditMode(boolean animation) {
        if (animation) {
            mRecyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(com.drarezo.mail.R.dimen.actionbar_height));
        } else {
            mRecyclerView.setPadding(0, 0, 0, 0);
        }
        setPullToRefreshEnabled(!animation);
        mAdapter.setEditMode(animation);
        mFooterAdapter.setVisible(!animation);

        selectBar.setEnabled(false);
        selectBar.setVisibility(animation ? View.VISIBLE : View.GONE);
        shadow.setVisibility(animation ? View.VISIBLE : View.GONE);
    }

    public void selectAll(boolean checked) {
        mAdapter.selectAll(checked);
    }

    public boolean getEditMode() {
        return mAdapter.getEditMode();
    }

    /**
     * Carries listener callbacks to the handler's thread and holds the fragment weakly, so queued
     * messages do not keep it alive. handleMessage drops messages once the fragment is collected
     * or has no activity. Only the folder loading, title, progress and list-position messages have
     * an effect.
     */
    private static class MessageListHandler extends Handler {
        private static final int ACTION_FOLDER_LOADING = 1;
        private static final int ACTION_REFRESH_TITLE = 2;
        private static final int ACTION_PROGRESS = 3;
        private static final int ACTION_REMOTE_SEARCH_FINISHED = 4;
        private static final int ACTION_GO_BACK = 5;
        private static final int ACTION_RESTORE_LIST_POSITION = 6;
        private static final int ACTION_OPEN_MESSAGE = 7;

        private WeakReference<NewMessageListFragment> mFragment;

        public MessageListHandler(NewMessageListFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        public void folderLoading(String folder, boolean loading) {
            // arg1 carries the boolean as 1 or 0, and obj carries the folder name.
            android.os.Message msg = android.os.Message.obtain(this, ACTION_FOLDER_LOADING, loading ? 1 : 0, 0, folder);
            sendMessage(msg);
        }

        public void refreshTitle() {
            android.os.Message msg = android.os.Message.obtain(this, ACTION_REFRESH_TITLE);
            sendMessage(msg);
        }

        public void progress(final boolean progress) {
            android.os.Message msg = android.os.Message.obtain(this, ACTION_PROGRESS, progress ? 1 : 0, 0);
            sendMessage(msg);
        }

        public void remoteSearchFinished() {
            android.os.Message msg = android.os.Message.obtain(this, ACTION_REMOTE_SEARCH_FINISHED);
            sendMessage(msg);
        }

        /**
         * Posted as a runnable instead of a message, so unlike handleMessage it does not check for
         * an activity, only that the fragment has not been collected.
         */
        public void updateFooter(final int state) {
            post(new Runnable() {
                @Override public void run() {
                    NewMessageListFragment fragment = mFragment.get();
                    if (fragment != null) {
                        fragment.updateLoadingFooter(state);
                    }
                }
            });
        }

        public void goBack() {
            android.os.Message msg = android.os.Message.obtain(this, ACTION_GO_BACK);
            sendMessage(msg);
        }

        public void restoreListPosition() {
            NewMessageListFragment fragment = mFragment.get();
            if (fragment != null) {
                // Takes and clears the saved state in one step, so it is applied once. It runs on
                // a later turn of the loop, after onLoadFinished has swapped in the cursor.
                final android.os.Message msg = android.os.Message.obtain(this, ACTION_RESTORE_LIST_POSITION, fragment.mSavedListState);
                fragment.mSavedListState = null;
                sendMessage(msg);
            }
        }

        public void openMessage(MessageReference messageReference) {
            android.os.Message msg = android.os.Message.obtain(this, ACTION_OPEN_MESSAGE, messageReference);
            sendMessage(msg);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            NewMessageListFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            // Remote-search completion is consumed with no effect, before the activity check.
            if (msg.what == ACTION_REMOTE_SEARCH_FINISHED) {
                return;
            }

            Activity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case ACTION_FOLDER_LOADING: {
                    String folder = (String) msg.obj;
                    boolean status = (msg.arg1 == 1);
                    fragment.folderLoading(folder, status);
                    break;
                }
                case ACTION_REFRESH_TITLE: {
                    fragment.updateWindowTitle();
                    break;
                }
                case ACTION_PROGRESS: {
                    boolean progress = (msg.arg1 == 1);
                    fragment.progress(progress);
                    break;
                }
                case ACTION_RESTORE_LIST_POSITION: {
                    // Applies the parcel saved by saveListState; the RecyclerView and its layout
                    // manager must already be set up.
                    fragment.mRecyclerView.getLayoutManager().onRestoreInstanceState((Parcelable) msg.obj);
                    break;
                }
            }
        }
    }

    /**
     * Implemented by search activities; isManualSearch tests only whether the activity implements
     * it.
     */
    public interface SearchCallback {
        LocalSearch getSearch(int position);
    }

    /**
     * Turning progress off also ends any pull-to-refresh animation. The null check covers calls
     * that come before ButterKnife has bound the views.
     */
    private void progress(boolean progress) {
        mActivityCallback.enableActionBarProgress(progress);
        if (refreshLayout != null && !progress) {
            refreshLayout.onRefreshComplete();
        }
    }

    /**
     * The footer follows the folder: state 1 (loading) while it loads, 0 (load more) when idle
     * with more on the server, and 2 (hidden) otherwise. For example, a finished sync on a folder
     * with more remote messages shows load more.
     */
    private void folderLoading(String folder, boolean loading) {
        if (mCurrentFolder != null && mCurrentFolder.name.equals(folder)) {
            mCurrentFolder.loading = loading;
        }
        updateMoreMessagesOfCurrentFolder();
        int state;
        if (loading) {
            state = 1;
        } else if (mCurrentFolder != null && mCurrentFolder.moreMessages) {
            state = 0;
        } else {
            state = 2;
        }
        updateLoadingFooter(state);
    }

    /**
     * Re-reads the more-messages state from the local folder after each loading change. A store
     * error is rethrown unchecked.
     */
    private void updateMoreMessagesOfCurrentFolder() {
        if (TextUtils.isEmpty(mFolderName)) {
            return;
        }
        try {
            LocalFolder localFolder = getFolder(mFolderName, mAccount);
            mCurrentFolder.setMoreMessagesFromFolder(localFolder);
        } catch (MessagingException e) {
            throw new RuntimeException(e);
        }
    }


    public void markAllAsRead() {
        mController.markAllMessagesRead(mAccount, mFolderName);
    }


    /**
     * Loads the next page of the first folder's extra remote search results.
     */
    private void loadPageDataFromRemoteResult() {
        // Pages through the first entry in the map's iteration order, up to the account's
        // remote-result limit per call. With a limit of 25 and 60 pending hits, the first call
        // loads 25 and keeps 35, the second loads 25 and keeps 10, and the third loads the last 10
        // and removes the entry. The caller checks that the map is not empty, since next() would
        // throw otherwise.
        int remoteLimit = mAccount.getRemoteSearchNumResults();
        Iterator<Map.Entry<String, List<Message>>> iterator = mExtraSearchResultsMap.entrySet().iterator();
        Map.Entry<String, List<Message>> entry = iterator.next();
        String folder = entry.getKey();
        List<Message> toProcess = entry.getValue();

        if (toProcess.size() > remoteLimit) {
            toProcess = toProcess.subList(0, remoteLimit);
            entry.setValue(entry.getValue().subList(remoteLimit, entry.getValue().size()));
        } else {
            iterator.remove();
        }
        mController.loadSearchResults(mAccount, folder, toProcess, mListener);
    }


    /**
     * Each callback returns early unless this page is the visible one, and hands its UI work to
     * mHandler so it runs on the handler's thread.
     */
    private class MessageListActivityListener extends ActivityListener {

        @Override
        public void remoteSearchFailed(String folder, final String err) {
            if (!getUserVisibleHint()) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        Toast.makeText(activity, com.drarezo.mail.R.string.remote_search_error, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        @Override
        public void remoteSearchStarted(String folder) {
            if (!getUserVisibleHint()) {
                return;
            }
            mHandler.progress(true);
            mHandler.updateFooter(1);
        }

        @Override
        public void enableProgressIndicator(boolean enable) {
            if (!getUserVisibleHint()) {
                return;
            }
            mHandler.progress(enable);
        }

        @Override
        public void remoteSearchFinished(String folder, int numResults, int limit, Map<String, List<Message>> extraResults) {
            if (!getUserVisibleHint()) {
                return;
            }
            mHandler.progress(false);
            mHandler.remoteSearchFinished();

            // Remaining hits keep the footer as load more, which later pages them in locally; with
            // no extra results, the footer is hidden.
            mExtraSearchResultsMap = extraResults;
            if (extraResults != null && extraResults.size() > 0) {
                mHandler.updateFooter(0);
            } else {
                mHandler.updateFooter(2);
            }
        }

        @Override
        public void remoteSearchServerQueryComplete(String folderName, int numResults, int maxResults) {
            if (!getUserVisibleHint()) {
                return;
            }

            // Progress stays on after the server query completes; remoteSearchFinished turns it
            // off.
            mHandler.progress(true);
        }

        @Override
        public void informUserOfStatus() {
            if (!getUserVisibleHint()) {
                return;
            }

            mHandler.refreshTitle();
        }

        @Override
        public void synchronizeMailboxStarted(Account account, String folder) {
            if (!getUserVisibleHint()) {
                return;
            }

            // Only folders this search covers change progress and the footer; super still runs for
            // any folder while the page is visible.
            if (updateForMe(account, folder)) {
                mHandler.progress(true);
                mHandler.folderLoading(folder, true);
            }
            super.synchronizeMailboxStarted(account, folder);
        }

        @Override
        public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox, int numNewMessages) {
            if (!getUserVisibleHint()) {
                return;
            }

            if (updateForMe(account, folder)) {
                mHandler.progress(false);
                mHandler.folderLoading(folder, false);
            }

            super.synchronizeMailboxFinished(account, folder, totalMessagesInMailbox, numNewMessages);
        }

        @Override
        public void synchronizeMailboxFailed(Account account, String folder, String message) {
            if (!getUserVisibleHint()) {
                return;
            }

            if (updateForMe(account, folder)) {
                mHandler.progress(false);
                mHandler.folderLoading(folder, false);

            }
            super.synchronizeMailboxFailed(account, folder, message);
        }

        @Override
        public void folderStatusChanged(Account account, String folderName, int unreadMessageCount) {
            if (!getUserVisibleHint()) {
                return;
            }

            // Tracks this folder's count, or any folder of the account for a flagged search. The
            // title is refreshed only when the count actually changes.
            if (mAccount.equals(account) && (TextUtils.equals(mFolderName, folderName) || mSearch.isFlaggedSearch())) {
                if (mUnreadMessageCount != unreadMessageCount) {
                    mUnreadMessageCount = unreadMessageCount;
                    mHandler.refreshTitle();
                }
            }
            super.folderStatusChanged(account, folderName, unreadMessageCount);
        }

        /**
         * A search without folder names covers every folder. A null account or folder never
         * matches, and the account itself is not compared.
         */
        private boolean updateForMe(Account account, String folder) {
            if (account == null || folder == null) {
                return false;
            }
            List<String> folderNames = mSearch.getFolderNames();
            return (folderNames.isEmpty() || folderNames.contains(folder));
        }
    }

}
