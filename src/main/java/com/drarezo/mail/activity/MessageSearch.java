/*
 * Mail search screen: a text box in the toolbar drives a tabbed ViewPager whose pages call back
 * into getSearch to build a LocalSearch for their tab. While the box is empty the pages come from
 * the advice tab menu; typing switches to the keyword tab menu after a one-second pause, and
 * tapping an advice option stores it and reloads the advice tabs. getSearch combines the keyword,
 * account uuid, current folder and selected option into local conditions and a remote search
 * condition. Most of the message list callbacks are left empty.
 */
package com.drarezo.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melletix.k9.mail.Folder;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.drarezo.mail.adapter.SearchViewPagerAdapter;
import com.drarezo.mail.fragment.NewMessageListFragment;
import com.drarezo.mail.fragment.SearchAdviseFragment;
import com.drarezo.mail.search.LocalSearch;
import com.drarezo.mail.search.SearchSpecification;
import com.branoro.common.sdk.log.MLog;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yonghui.zsyh.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 邮件搜索
 */
public class MessageSearch extends MailBaseActivity implements NewMessageListFragment.SearchCallback, NewMessageListFragment.ActivityCallback, SearchAdviseFragment.OnOptionClickListener {
    /**
     * Extra keys written by start and read back in onCreate.
     */
    private static final String EXTRA_ACCOUNT_UUID = "account_uuid";
    private static final String EXTRA_CURRENT_FOLDER_NAME = "folder_name";
    public EditText searchText;
    @BindView(R.id.appbar) AppBarLayout appbar;
    @BindView(R.id.tabs) TabLayout tabs;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.viewpager) ViewPager viewpager;
    private SearchViewPagerAdapter mAdapter;
    /**
     * Advice option last tapped; reset to null by every debounced text change and read only in the
     * final else branch of getSearch.
     */
    private SearchAdviseFragment.Option selectOption;
    private String mAccountUuid;
    private String mCurrentFolder;

    /**
     * Entry point: packs the account uuid and folder name under the extras onCreate reads.
     */
    public static void start(Context context, String accountUuid, String currentFolderName) {
        Intent intent = new Intent(context, MessageSearch.class);
        intent.putExtra(EXTRA_ACCOUNT_UUID, accountUuid);
        intent.putExtra(EXTRA_CURRENT_FOLDER_NAME, currentFolderName);
        context.startActivity(intent);
    }

    /**
     * No toolbar back arrow here; the cancel button in the search bar calls onBackPressed instead.
     */
    @Override public boolean hasBackButton() {
        return false;
    }

    @Override public int getCustomActionBarLayout() {
        return com.drarezo.mail.R.layout.layout_message_search_bar;
    }

    /**
     * Fills the toolbar in both directions, unlike the centered wrap-width default, so the search
     * bar spans it.
     */
    @Override public Toolbar.LayoutParams getCustomActionBarLayoutParams() {
        return new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.drarezo.mail.R.layout.activity_message_search);
        ButterKnife.bind(this);
        // Must follow ButterKnife.bind so toolbar is set, and precede the lookups below, which
        // search the toolbar after the custom search bar layout is added to it here.
        initActionbar(toolbar);

        toolbar.findViewById(com.drarezo.mail.R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

        searchText = (EditText) toolbar.findViewById(com.drarezo.mail.R.id.search);
        searchText.requestFocus();

        mAccountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT_UUID);
        mCurrentFolder = getIntent().getStringExtra(EXTRA_CURRENT_FOLDER_NAME);
        mAdapter = new SearchViewPagerAdapter(this, mAccountUuid);
        viewpager.setAdapter(mAdapter);
        // Starts on the advice tabs to match the empty text box.
        mAdapter.setup(com.drarezo.mail.R.menu.message_search_advise_tab);

        tabs.setupWithViewPager(viewpager);

        // skip(1) drops the event emitted at subscription for the current text, so only edits
        // switch tabs; debounce waits for a one-second pause, so typing 'abc' quickly yields one
        // event for 'abc'. The stream ends on DESTROY.
        RxTextView.afterTextChangeEvents(searchText)
            .skip(1)
            .debounce(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
                @Override public void accept(TextViewAfterTextChangeEvent event) throws Exception {
                    // New text discards the chosen option so it no longer filters later searches.
                    selectOption = null;
                    String keyword = event.view().getText().toString();
                    // Non-empty text shows the keyword tabs; clearing the box returns to the
                    // advice tabs.
                    if (keyword.length() > 0) {
                        mAdapter.setup(com.drarezo.mail.R.menu.message_search_tab);
                    } else {
                        mAdapter.setup(com.drarezo.mail.R.menu.message_search_advise_tab);
                    }

                }
            }, new Consumer<Throwable>() {
                @Override public void accept(Throwable throwable) throws Exception {
                    MLog.e(throwable);
                }
            });
    }

    /**
     * position is compared with menu item ids such as R.id.tab_receive, not a page index, and is
     * also stored as the search tag.
     */
    @Override public LocalSearch getSearch(int position) {
        String keyword = searchText.getText().toString();
        LocalSearch search = new LocalSearch(keyword);
        search.addAccountUuid(mAccountUuid);
        search.setManualSearch(true);
        search.setTag(position);
        // Each single-field tab ANDs one CONTAINS condition and sets the matching remote
        // condition; for example keyword 'bob' on tab_sent matches SENDER containing 'bob' with
        // the remote FROM condition.
        if (position == com.drarezo.mail.R.id.tab_receive) {
            search.and(new SearchSpecification.SearchCondition(SearchSpecification.SearchField.TO, SearchSpecification.Attribute.CONTAINS, keyword));
            search.setRemoteSearchCondition(Folder.SearchCondition.TO);
        } else if (position == com.drarezo.mail.R.id.tab_sent) {
            search.and(new SearchSpecification.SearchCondition(SearchSpecification.SearchField.SENDER, SearchSpecification.Attribute.CONTAINS, keyword));
            search.setRemoteSearchCondition(Folder.SearchCondition.FROM);
        } else if (position == com.drarezo.mail.R.id.tab_subject) {
            search.and(new SearchSpecification.SearchCondition(SearchSpecification.SearchField.SUBJECT, SearchSpecification.Attribute.CONTAINS, keyword));
            search.setRemoteSearchCondition(Folder.SearchCondition.SUBJECT);
        } else if (position == com.drarezo.mail.R.id.tab_all) {
            // tab_all ORs the keyword across four fields and uses the remote TEXT condition.
            search.or(new SearchSpecification.SearchCondition(SearchSpecification.SearchField.TO, SearchSpecification.Attribute.CONTAINS, keyword));
            search.or(new SearchSpecification.SearchCondition(SearchSpecification.SearchField.SENDER, SearchSpecification.Attribute.CONTAINS, keyword));
            search.or(new SearchSpecification.SearchCondition(SearchSpecification.SearchField.SUBJECT, SearchSpecification.Attribute.CONTAINS, keyword));
            search.or(new SearchSpecification.SearchCondition(SearchSpecification.SearchField.MESSAGE_CONTENTS, SearchSpecification.Attribute.CONTAINS, keyword));
            search.setRemoteSearchCondition(Folder.SearchCondition.TEXT);
        } else {
            // Other tabs get a name from the current time in milliseconds, so calls made at
            // different milliseconds get different names.
            search.setName(String.valueOf(System.currentTimeMillis()));
            if (position == com.drarezo.mail.R.id.tab_current_folder) {
                // The flagged folder name is matched by a FLAGGED equals "1" condition with no
                // remote condition, instead of being added as an allowed folder.
                if (TextUtils.equals(mCurrentFolder, "K9Mail-FLAGGED")) {
                    search.and(SearchSpecification.SearchField.FLAGGED, "1", SearchSpecification.Attribute.EQUALS);
                    search.setRemoteSearchCondition(Folder.SearchCondition.NONE);
                } else {
                    search.addAllowedFolder(mCurrentFolder);
                }
            }

            // Advice options add one more local condition; Unread and Flagged also set the remote
            // condition to NONE, while Attachment leaves the remote condition as it was.
            if (selectOption == SearchAdviseFragment.Option.Unread) {
                search.and(SearchSpecification.SearchField.READ, "0", SearchSpecification.Attribute.EQUALS);
                search.setRemoteSearchCondition(Folder.SearchCondition.NONE);
            } else if (selectOption == SearchAdviseFragment.Option.Flagged) {
                search.and(SearchSpecification.SearchField.FLAGGED, "1", SearchSpecification.Attribute.EQUALS);
                search.setRemoteSearchCondition(Folder.SearchCondition.NONE);
            } else if (selectOption == SearchAdviseFragment.Option.Attachment) {
                search.and(SearchSpecification.SearchField.ATTACHMENT_COUNT, "0", SearchSpecification.Attribute.NOT_EQUALS);
            }
        }


        return search;
    }

    @Override public void onClick(SearchAdviseFragment.Option option) {
        // Stored before the advice tabs are reloaded, so later getSearch calls from those pages
        // include it.
        selectOption = option;
        mAdapter.setup(com.drarezo.mail.R.menu.message_search_advise_tab, true);
    }

    /**
     * Edit mode, title, fab, progress and unread count callbacks do nothing on this screen.
     */
    @Override public void inEditMode() {

    }

    @Override public void exitEditMode() {

    }

    @Override public void updateSelectTitle(int count) {

    }

    @Override public void hideFab() {

    }

    @Override public void showFab() {

    }

    @Override public void enableActionBarProgress(boolean enable) {

    }

    @Override public void updateUnreadCount(String folderName, int count) {


    }

    /**
     * Delegates to the page the adapter reports as current; needs mAdapter, so it works only after
     * onCreate.
     */
    @Override public ActivityListener getActivityListener() {
        return mAdapter.getCurrentFragment().getActivityListener();
    }
}
