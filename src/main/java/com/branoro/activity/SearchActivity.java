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

import com.yonghui.zsyh.R;

/**
 * Search screen. The flag names what to search (bits, e.g. 69904 from the contact and message
 * tabs); keyword pre-fills the box. Until the search sources join, every query shows the empty
 * view with the keyword.
 */
public class SearchActivity extends McBaseActivity {
    public static final String EXTRA_KEYWORD = "keyword";
    public static final String EXTRA_FLAG = "flag";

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
        searchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        if (!TextUtils.isEmpty(keyword)) {
            searchTxt.setText(keyword);
            searchTxt.setSelection(keyword.length());
        } else {
            search("");
        }
    }

    private void search(String keyword) {
        mRecyclerView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(keyword)) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyTxt.setText(getString(R.string.search_no_result, keyword));
            emptyLayout.setVisibility(View.VISIBLE);
        }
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
