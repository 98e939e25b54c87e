/*
 * Adapts the session list from SessionTeamFragment for the message tab. It adds a search header
 * row, reacts to connection events by toggling a network-tips bar and the parent's loading view,
 * and opens a chat when a team is created. On the first load and on every session change, it marks
 * the session with sid "group_aid" as having an @-mention when any session returned by
 * queryForShow(1) has one.
 */
package com.branoro.fragment;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.branoro.activity.ChatActivity;
import com.branoro.activity.SearchActivity;
import com.branoro.adapter.HeaderAdapter;
import com.branoro.bean.SessionBean;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.type.AuthType;
import com.tencent.bugly.crashreport.CrashReport;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.yonghui.zsyh.R;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SessionMessageFragment extends SessionTeamFragment {


    @Override
    protected RecyclerView.Adapter getHeaderAdapter() {
        HeaderAdapter adapter = new HeaderAdapter(R.layout.view_mc_gray_common_search, mAdapter);
        adapter.setOnClickListener(new HeaderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                startSearchActivity();
            }
        });
        // Tells mAdapter that one header row comes before its items.
        mAdapter.setHeaderCount(1);
        return adapter;
    }

    private void startSearchActivity() {
        SearchActivity.start(getActivity(), null, 69904, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamCreatedEvent event) {
        // The event is ignored while the fragment is stopped, and the chat is not opened later.
        // The team id serves as both uid and sid.
        if (!isStop) {
            ChatActivity.intent(mActivity)
                    .uid(event.getData().getTeam_id())
                    .name(event.getData().getName())
                    .sid(event.getData().getTeam_id())
                    .start();
        }
    }

    /**
     * Being sticky, the last AuthEvent posted before registration is delivered when the fragment
     * registers. Priority 4 orders this subscriber ahead of lower-priority ones on the main
     * thread.
     */
    @Subscribe(priority = 4, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AuthEvent authEvent) {
        Observable.just(authEvent.getAuthType())
                .compose(this.<AuthType>bindUntilEvent(FragmentEvent.DESTROY))
                .doOnNext(new Consumer<AuthType>() {
                    @Override
                    public void accept(AuthType authType) throws Exception {
                        // Connection failures show the tips bar and hide the loading view.
                        // CONNECT_FAILED, CONNECTING, CONNECTED and TIMEOUT hide the tips bar and
                        // show the loading view. LOGIN_SUCCESS hides both, and other types change
                        // nothing. The parent fragment must be a MessageFragment.
                        switch (authType) {
                            case DISCONNECT:
                            case LOGIN_FAILED:
                            case NETWORK_ERROR:
                                showNettipsAnimator(true);
                                ((MessageFragment) getParentFragment()).getSessionLoading().setVisibility(View.GONE);
                                break;
                            case CONNECT_FAILED:
                            case CONNECTING:
                            case CONNECTED:
                            case TIMEOUT:
                                showNettipsAnimator(false);
                                ((MessageFragment) getParentFragment()).getSessionLoading().setVisibility(View.VISIBLE);
                                break;
                            case LOGIN_SUCCESS:
                                showNettipsAnimator(false);
                                ((MessageFragment) getParentFragment()).getSessionLoading().setVisibility(View.GONE);
                                break;
                        }
                    }
                })
                .subscribe();
    }

    private void showNettipsAnimator(boolean isShown) {
        try {
            // Any exception, for example when getView() returns null, is caught and sent to the
            // crash reporter instead of ending the app.
            getView().findViewById(R.id.net_tips_ly).setVisibility(isShown ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    protected boolean filter(IMSession session) {
        return super.filter(session);
    }

    @Override
    protected List<IMSession> getSessionListData() throws SQLException {
        try {
            // Two query sets are loaded. An SQLException from either one makes the method fall
            // back to the parent's getSessionListData.
            List<IMSession> data = SessionBean.getInstance().queryForShow(0);
            List<IMSession> groupData = SessionBean.getInstance().queryForShow(1);
            if (data != null) {
                for (IMSession info : data) {
                    if (TextUtils.equals(info.getSid(), "group_aid")) {
                        addHasAtOnGroupSession(info, groupData);
                    }
                }
            }
            return data;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return super.getSessionListData();
    }

    @Override
    protected void handleSessionChangeEvent(IMSession info) {
        // Only the session with sid "group_aid" gets the @-mention check. A query failure is only
        // printed, and the session still goes on to super.
        if (info != null && TextUtils.equals(info.getSid(), "group_aid")) {
            try {
                List<IMSession> data = SessionBean.getInstance().queryForShow(1);
                addHasAtOnGroupSession(info, data);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Runs after the flag is set, so the parent handles the session with its updated @-mention
        // state.
        super.handleSessionChangeEvent(info);
    }

    private void addHasAtOnGroupSession(IMSession session, List<IMSession> ss) {
        try {
            if (ss != null) {
                for (IMSession temp : ss) {
                    // Stops at the first session with an @-mention. The flag is only ever set to
                    // true, never cleared, so with no match it keeps its earlier value.
                    if (temp.isHasAt()) {
                        session.setHasAt(true);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
