/*
 * Loads the chat list on an io thread and shows it on the main thread: loadSessions reads sessions
 * through getSessionListData, drops those filter rejects, adds the to-do entry and sorts, then
 * showSessions hands them to mAdapter, sums unread counts and toggles the empty view. Pull to
 * refresh, view creation and the event handlers trigger loadSessions (SessionChangeEvent goes
 * through handleSessionChangeEvent); MuteEvent and TimeZoneChangeEvent only redraw. Subclasses
 * change the rows through getSessionListData, filter and getHeaderAdapter.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.SessionAdapter;
import com.branoro.bean.SessionBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.event.SessionUpdateReadEvent;
import com.branoro.commonui.widget.PullToRefreshRecyclerView2;
import com.branoro.events.AidSessionRemoveEvent;
import com.branoro.events.McLoginEvent;
import com.branoro.events.MessageSetReadEvent;
import com.branoro.events.MuteEvent;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.events.RefreshHomeUnreadEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.events.SessionClearEvent;
import com.branoro.events.TimeZoneChangeEvent;
import com.branoro.events.WaitDoTopMessageChangeEvent;
import com.branoro.im.sdk.events.MessageMineReadEvent;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.model.IMSessionManager;
import com.branoro.serviceno.event.ServiceMessageChangeEvent;
import com.branoro.widget.BounceCircle;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The chat list (sessions of the IM SDK's table "Session"): topped first, then newest first; the
 * total of unread messages in the circle and on the message tab (RefreshHomeUnreadEvent); an empty view when there is no session. Reloads when the
 * sessions change (SessionChangeEvent and the other events of this class).
 */
public class SessionFragment extends McBaseFragment {
    PullToRefreshRecyclerView2 session_recycler;
    BounceCircle circle;
    View emptyLayout;

    /**
     * Created once per fragment, so it outlives view recreation and a subclass's header adapter
     * can wrap it.
     */
    protected final SessionAdapter mAdapter = new SessionAdapter();
    /** True between onStop and onStart. */
    protected boolean isStop;
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session, container, false);
        unbinder = ButterKnife.bind(this, view);
        RecyclerView list = session_recycler.getRefreshableView();
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerView.Adapter header = getHeaderAdapter();
        // A header adapter takes mAdapter's place on the list, so it has to wrap mAdapter for the
        // sessions to appear.
        list.setAdapter(header != null ? header : mAdapter);
        // A pull reloads; showSessions or the error callback then calls onRefreshComplete to end
        // the pull.
        session_recycler.setOnRefreshListener(refreshView -> loadSessions());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadSessions();
    }

    @Override
    public void onStart() {
        super.onStart();
        isStop = false;
    }

    @Override
    public void onStop() {
        isStop = true;
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // super runs first: it unregisters from EventBus and, through RxFragment, disposes loads
        // bound to DESTROY_VIEW before unbind clears the views; showSessions also returns early
        // once session_recycler is null.
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /** An adapter wrapping mAdapter with header rows, or null for the bare list. */
    protected RecyclerView.Adapter getHeaderAdapter() {
        return null;
    }

    /** True for a session that is not listed. */
    protected boolean filter(IMSession session) {
        return session == null || !session.isShown();
    }

    /**
     * Runs on the io thread inside loadSessions; subclasses override it to list a different set of
     * sessions.
     */
    protected List<IMSession> getSessionListData() throws SQLException {
        return SessionBean.getInstance().queryForShow(0);
    }

    /** A session changed (null: unknown which): the list is read again. */
    protected void handleSessionChangeEvent(IMSession info) {
        loadSessions();
    }

    /** Reads the sessions off the main thread and shows them. */
    protected void loadSessions() {
        Observable.fromCallable(() -> {
            List<IMSession> data = getSessionListData();
            // Works on a copy, so removing filtered entries leaves the returned list untouched; a
            // null result counts as no sessions.
            List<IMSession> shown = data == null ? new ArrayList<>() : new ArrayList<>(data);
            for (Iterator<IMSession> it = shown.iterator(); it.hasNext(); ) {
                IMSession session = it.next();
                if (filter(session)) {
                    it.remove();
                } else {
                    session.serial();
                }
            }
            // the topped to-do entry (its unread count is set by WaitDoMessageActivity)
            shown.add(IMSessionManager.getInstance().getImSession());
            // Runs after the to-do entry is added, so that entry is placed by the same ordering as
            // the sessions.
            Collections.sort(shown);
            return shown;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<IMSession>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::showSessions, e -> {
                    // A failed read keeps the rows already shown but still ends the pull; the null
                    // check covers a view that is already unbound.
                    MLog.e(e);
                    if (session_recycler != null) {
                        session_recycler.onRefreshComplete();
                    }
                });
    }

    private void showSessions(List<IMSession> sessions) {
        if (session_recycler == null) {
            return;
        }
        session_recycler.onRefreshComplete();
        mAdapter.setData(sessions);
        // The to-do entry's count is included; for example sessions with 2, 0 and 5 unread give 7,
        // set on circle and posted for the message tab.
        int unread = 0;
        for (IMSession session : sessions) {
            unread += session.getUnread();
        }
        circle.setNumber(unread);
        EventBus.getDefault().post(new RefreshHomeUnreadEvent(unread));
        emptyLayout.setVisibility(sessions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Background handlers can call loadSessions from any thread, since it reads on io and delivers
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SessionUpdateReadEvent event) {
        loadSessions();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageMineReadEvent event) {
        loadSessions();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageSetReadEvent event) {
        loadSessions();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SessionChangeEvent event) {
        // The event names no session, so null asks for a full reload.
        handleSessionChangeEvent(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SessionClearEvent event) {
        loadSessions();
    }

    /** Mute marks are drawn per row: redraw. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MuteEvent event) {
        mAdapter.notifyDataSetChanged();
    }

    /** Times are formatted per row: redraw. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TimeZoneChangeEvent event) {
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(RecModeChangeEvent event) {
        loadSessions();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(AidSessionRemoveEvent event) {
        loadSessions();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ServiceMessageChangeEvent event) {
        loadSessions();
    }

    /**
     * Sticky: a login posted before registration in onActivityCreated is still delivered once, so
     * the list is reloaded even when login came first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(McLoginEvent event) {
        loadSessions();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTopView(WaitDoTopMessageChangeEvent event) {
        loadSessions();
    }
}
