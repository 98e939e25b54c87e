/*
 * Feeds one RecyclerView through a MergeAdapter of four sections: history, people, chat records
 * and service accounts. Every text change calls search(). search() cancels the running people
 * request, then either shows the history for an empty keyword or fills chat records and services
 * synchronously from local data. It then starts the people query on an io thread and decides on
 * the empty view once that result or error arrives on the main thread. History is stored as
 * newline-joined keywords in a private preferences file and is written only when a person is
 * opened.
 */
package com.branoro.activity;

import com.branoro.events.FinishEvent;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.im.sdk.events.GroupDismissEvent;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.serviceno.rest.ServiceSearchResult;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.adapter.ChatRecordSearchAdapter;
import com.branoro.adapter.OrganizationSearchAdapter;
import com.branoro.adapter.ServiceSearchAdapter;
import com.branoro.adapter.SearchHistoryAdapter;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.core.impl.Organization;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.type.SidType;
import com.branoro.model.IMMessageWithGroup;
import com.branoro.serviceno.ServiceChatActivity;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.yonghui.zsyh.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Search screen. The flag names what to search (bits, e.g. 69904 from the contact and message
 * tabs); keyword pre-fills the box. A keyword searches the organisation's people (the server, then
 * the local table, through Organization.searchUserCursor), the stored chat records and the
 * subscribed service accounts; a person found opens the card and keeps the keyword in the search
 * history, which an empty box shows; a record opens its chat, a service account its chat.
 */
public class SearchActivity extends McBaseActivity {
    public static final String EXTRA_KEYWORD = "keyword";
    public static final String EXTRA_FLAG = "flag";
    /**
     * Page size of the people query, and the cap handed to the people adapter.
     */
    private static final int LIMIT = 20;
    /**
     * The most keywords kept; saving a new one beyond this drops the oldest.
     */
    private static final int HISTORY_SIZE = 10;
    /**
     * Used both as the preferences file name and as the key inside that file.
     */
    private static final String HISTORY = "search_history";

    @BindView(com.branoro.wrap.R.id.actionbar_back_iv)
    ImageView backButton;
    @BindView(com.branoro.R.id.search)
    EditText searchTxt;
    @BindView(com.branoro.wrap.R.id.btn_cancel)
    TextView cancelButton;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(com.branoro.R.id.empty_tv)
    TextView emptyTxt;
    @BindView(com.branoro.R.id.empty_layout)
    View emptyLayout;

    private SearchHistoryAdapter historyAdapter;
    private OrganizationSearchAdapter orgAdapter;
    private ChatRecordSearchAdapter chatRecordAdapter;
    private ServiceSearchAdapter serviceAdapter;
    /**
     * The people request in flight. search() and onDestroy dispose it so that a stale result never
     * reaches the adapter.
     */
    private Disposable searching;

    /** Closes the screens a search was opened from (ContactChooserActivity). */
    public static class FinishActivityEvent {
    }

    /**
     * extras are added after keyword and flag, so a bundle carrying either key replaces the value
     * set here.
     */
    public static void start(Activity activity, String keyword, int flag, Bundle extras) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        intent.putExtra(EXTRA_FLAG, flag);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        backButton.setOnClickListener(v -> finish());
        cancelButton.setOnClickListener(v -> finish());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new SearchHistoryAdapter();
        historyAdapter.setOnItemClickListener((v, keyword) -> {
            // A null keyword from the history adapter means clear all: the stored preferences and
            // the shown rows are both wiped.
            if (keyword == null) {
                history().edit().clear().apply();
                historyAdapter.clear();
            } else {
                // Setting the text fires the watcher, so the tapped keyword is searched at once;
                // the cursor is then placed at its end.
                searchTxt.setText(keyword);
                searchTxt.setSelection(keyword.length());
            }
        });
        orgAdapter = new OrganizationSearchAdapter(null);
        orgAdapter.setLimitCount(LIMIT);
        orgAdapter.setOnItemClickListener(user -> {
            // Only opening a person records the keyword; chat record and service taps leave the
            // history untouched.
            saveHistory(searchTxt.getText().toString().trim());
            startActivity(new Intent(this, VCardActivity.class).putExtra("uid", user.getUid()).putExtra("appkey", user.getAppkey()));
        });
        chatRecordAdapter = new ChatRecordSearchAdapter(this);
        chatRecordAdapter.setOnItemClickListener(message -> ChatActivity.intent(this).sid(message.getSId())
                .name(message.getGroupName()).uid(message.getHeadinfo()).start());
        serviceAdapter = new ServiceSearchAdapter();
        serviceAdapter.setOnItemClickListener(info -> startActivity(new Intent(this, ServiceChatActivity.class).putExtra("sid", info.getSid())));
        mRecyclerView.setAdapter(new MergeAdapter(historyAdapter, orgAdapter, chatRecordAdapter, serviceAdapter));
        searchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, including the programmatic setText calls, and always passes
                // the trimmed text.
                search(s.toString().trim());
            }
        });
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        // A pre-filled keyword is searched through the watcher. Otherwise search("") is called
        // directly so the history appears.
        if (!TextUtils.isEmpty(keyword)) {
            searchTxt.setText(keyword);
            searchTxt.setSelection(keyword.length());
        } else {
            search("");
        }
    }

    private void search(String keyword) {
        // Disposing the old request first stops a slower earlier result from replacing the rows
        // for the current keyword.
        if (searching != null) {
            searching.dispose();
        }
        emptyLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // For an empty keyword the result sections are cleared and the history is shown. No empty
        // view appears, since it was just hidden above.
        if (TextUtils.isEmpty(keyword)) {
            orgAdapter.clear();
            chatRecordAdapter.clear();
            serviceAdapter.clear();
            historyAdapter.setHistory(loadHistory());
            return;
        }
        historyAdapter.clear();
        // Chat records and services are read on the main thread before the people request starts,
        // so those rows appear first.
        List<IMMessageWithGroup> records = searchChatRecords(keyword);
        chatRecordAdapter.setData(records.size(), keyword, records);
        serviceAdapter.setData(searchServices(keyword));
        searching = Organization.getInstance(this).searchUserCursor(OrgRequestHeaderBuilder.min(), keyword, null, LIMIT, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(page -> {
                    orgAdapter.setList(keyword, page.getCursor());
                    // The empty view is decided only here, once the people result is in, from the
                    // item count of the whole merged adapter.
                    showEmpty(keyword, mRecyclerView.getAdapter().getItemCount() == 0);
                }, e -> {
                    MLog.e(e);
                    // On failure only the people section is emptied; the chat and service rows
                    // found earlier stay.
                    orgAdapter.clear();
                    showEmpty(keyword, mRecyclerView.getAdapter().getItemCount() == 0);
                });
    }

    /** The stored messages whose text holds the keyword (any case), the latest first, each with its chat's name. */
    private List<IMMessageWithGroup> searchChatRecords(String keyword) {
        List<IMMessageWithGroup> found = new ArrayList<>();
        // The lowercased key is compared against each row's short text after SQL has narrowed the
        // rows, so a message whose body matches but whose short text does not is skipped.
        String key = keyword.toLowerCase(Locale.ROOT);
        // The keyword is passed as a bound argument wrapped in %, so it may match anywhere in the
        // body. Deleted messages are excluded and the newest come first.
        try (Cursor cursor = IMSQLiteOpenHelper.getHelper().getWritableDatabase().rawQuery("SELECT Message.*, Session.name AS groupName"
                + " FROM Message LEFT JOIN Session ON Session.sid = Message.sId WHERE Message.body LIKE ? AND Message.msgIsDeleted = 0"
                + " ORDER BY Message.timestamp DESC", new String[]{"%" + keyword + "%"})) {
            while (cursor.moveToNext()) {
                IMMessageWithGroup message = (IMMessageWithGroup) MIMClient.getManager(MessageManager.class).parseCursor(cursor, new IMMessageWithGroup());
                if (message.getShortText() != null && message.getShortText().toLowerCase(Locale.ROOT).contains(key)) {
                    // The session's name from the LEFT JOIN, which is null when the message has no
                    // session row.
                    message.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
                    boolean contact = MIMClient.getManager(SidManager.class).getType(message.getSId()) == SidType.CONTACT;
                    // The id used to open the chat. It is the session id for anything other than a
                    // contact chat. In a contact chat it is the recipient when the user sent the
                    // message, otherwise the sender.
                    message.setHeadinfo(!contact ? message.getSId() : message.isSender() ? message.getToId() : message.getFId());
                    found.add(message);
                }
            }
        } catch (RuntimeException e) {
            // A query or parse failure is logged, and the messages collected up to that point are
            // still returned.
            MLog.e(e);
        }
        return found;
    }

    /** The subscribed service accounts whose title holds the keyword (any case). */
    private List<ServiceInfo> searchServices(String keyword) {
        List<ServiceInfo> found = new ArrayList<>();
        try {
            // Only subscribed accounts are scanned, and both sides are lowercased: a title "News"
            // matches the keyword "new".
            for (ServiceInfo info : new ServiceDao(this).querySubed()) {
                if (info.getTitle() != null && info.getTitle().toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                    found.add(info);
                }
            }
        } catch (SQLException e) {
            MLog.e(e);
        }
        return found;
    }

    private void showEmpty(String keyword, boolean empty) {
        // The text always names the keyword, even when the layout is about to be hidden.
        emptyTxt.setText(getString(R.string.search_no_result, keyword));
        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private SharedPreferences history() {
        return getSharedPreferences(HISTORY, MODE_PRIVATE);
    }

    /** The keywords searched before, the latest first. */
    private List<String> loadHistory() {
        String saved = history().getString(HISTORY, "");
        // An empty stored string yields an empty list rather than one blank entry. A fresh
        // ArrayList is returned so saveHistory can edit it.
        return saved.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(saved.split("\n")));
    }

    private void saveHistory(String keyword) {
        List<String> keywords = loadHistory();
        // Removing first moves a repeated keyword to the front instead of listing it twice. For
        // example, saving "a" onto [b, a] gives [a, b].
        keywords.remove(keyword);
        keywords.add(0, keyword);
        // Keeps at most HISTORY_SIZE entries, joined with newlines; an eleventh distinct keyword
        // pushes the oldest out.
        history().edit().putString(HISTORY, TextUtils.join("\n", keywords.subList(0, Math.min(HISTORY_SIZE, keywords.size())))).apply();
    }

    @Override
    protected void onDestroy() {
        if (searching != null) {
            searching.dispose();
        }
        // Hands the people adapter a null cursor so it lets go of the one it holds before the
        // screen goes.
        orgAdapter.changeCursor(null);
        super.onDestroy();
    }

    /** Service accounts found: the search is shown again with the keyword typed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceSearchResult event) {
        search(searchTxt.getText().toString());
    }

    /** The search screens close. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishEvent event) {
        finish();
    }

    /** The contacts were synchronised: the search runs again on them. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSyncLoadingEvent event) {
        // Reruns with the current box text so that people stored by the sync show up.
        search(searchTxt.getText().toString());
    }

    /** A group went away: the search runs again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupDismissEvent event) {
        search(searchTxt.getText().toString());
    }

    /** The user left a group: the search runs again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamQuitEvent event) {
        search(searchTxt.getText().toString());
    }
}
