/*
 * Shows recent one-to-one chat sessions in a list so the user can pick contacts. In multi-select
 * mode rows are toggled on and off; otherwise a tap returns one session. The settings and the
 * running selection are read from and written to the hosting ContactChooserActivity through small
 * private helpers. When the fragment sits in another activity, these helpers return null or false,
 * or do nothing. onViewCreated runs afterViews, which builds the adapter and the listeners and
 * then calls handleData. handleData filters the sessions off the main thread and passes the result
 * to refreshView.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.R;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.adapter.SessionChooserListAdapter;
import com.branoro.bean.SessionBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SelectAble;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.reactivestreams.Subscription;

/**
 * Implementing SelectAble routes row taps through onSelect and lets the host redraw the rows
 * through refresh.
 */
public class SessionChooseFragment extends McBaseChooserFragment implements SelectAble<IMSession> {

    @BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.empty_layout)
    View empty_layout;

    /**
     * Created in afterViews. refreshView and refresh use it without a null check, so they must not
     * run before onViewCreated.
     */
    private SessionChooserListAdapter mAdapter;

    /**
     * Assigned in afterViews before handleData subscribes, because the io-thread filter in
     * handleData reads it.
     */
    private SidManager sidManager;


    /**
     * Takes no arguments; the fragment reads all its configuration from the host activity once its
     * view is created.
     */
    public static SessionChooseFragment newInstance() {
        SessionChooseFragment fragment = new SessionChooseFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout comes from the com.yonghui.zsyh resource class, while the bound view ids come
        // from com.branoro.R.
        View rootView = inflater.inflate(com.yonghui.zsyh.R.layout.view_common_choose_listview, container, false);
        // Fills listView and empty_layout. This must happen before afterViews, which uses both
        // fields.
        ButterKnife.bind(this, rootView);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        afterViews();
    }

    void afterViews() {
        sidManager = MIMClient.getManager(SidManager.class);
        mAdapter = new SessionChooserListAdapter();
        // Checkboxes are shown only in choose mode. The adapter receives the host's current
        // selection set, or null when the host is not a ContactChooserActivity.
        mAdapter.setShowCheckBox(getIsChoose());
        mAdapter.setJids(getJids());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the list's own adapter through parent, and null items are
                // ignored.
                IMSession item = (IMSession) parent.getAdapter().getItem(position);
                if (item != null) {
                    onSelect(item, view);
                }
            }
        });
        // Image loading in GlideUtil is paused while the list scrolls or flings and resumed once
        // the list is idle.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
                    GlideUtil.resume();
                } else {
                    GlideUtil.pause();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Called last, so the adapter and the listeners exist before any result arrives.
        handleData();
    }

    @Override
    public void onSelect(IMSession model, View view) {
        if (model == null) {
            return;
        }
        if (getIsChoose()) {
            String appkey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(model.getSid());
            // Builds the identifier (uid, cross-domain appkey, name, mode 1) to compare against
            // the host's original set. A row found in that set cannot be toggled unless
            // getCancelAble is true.
            UserIdentifierInfo uid = UserIdentifierInfo.ConstantPool.obtain(model.getUid(), appkey, model.getName());
            uid.setMode(1);
            if (getOriginalJids() != null && getOriginalJids().contains(uid) && !getCancelAble()) {
                return;
            }
            // The checkbox is looked up inside the tapped row, then toggled, and its new state
            // decides the action. For example, an unchecked row becomes checked and calls addJid;
            // a checked row becomes unchecked and calls removeJid.
            CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);

            checkbox.toggle();
            if (checkbox.isChecked()) {
                addJid(model.getUid(), MIMClient.getManager(SidManager.class).getCrossDomainAppkey(model.getSid()), model.getName());

            } else {
                removeJid(model.getUid(), MIMClient.getManager(SidManager.class).getCrossDomainAppkey(model.getSid()));
            }
            // Asks the host to redraw its selected list after each add or remove.
            refreshSelected();
        } else {
            // 单选：直接返回选中的会话
            setResult(model.getUid(), sidManager.getCrossDomainAppkey(model.getSid()));
        }

    }

    /**
     * Loads sessions on the io scheduler and keeps only contact sessions that have both a uid and
     * a name and are not the logged-in user, unless the host lets the user choose himself
     * (canChooseOwn). Each kept session gets the matching organization user's position name as its
     * extra.
     */
    void handleData() {
        // Captured here so the io-thread filter uses a value fixed at call time instead of
        // querying the activity from a background thread.
        final boolean canChooseOwn = getCanChooseOwn();
        // Emits a single filtered list. The chain is bound until the DESTROY event, so a result
        // arriving after destruction is dropped.
        Flowable.create(new FlowableOnSubscribe<List<IMSession>>() {
            @Override
            public void subscribe(FlowableEmitter<List<IMSession>> e) throws Exception {
                // 只保留单聊会话，不可选自己时排除自己
                List<IMSession> sessionList = new ArrayList<>();
                List<IMSession> list = SessionBean.getInstance().queryForShow();
                // A null or empty query result still emits an empty list, which refreshView shows
                // as the empty layout.
                if (list != null && list.size() > 0) {
                    for (IMSession session : list) {
                        if (sidManager.getType(session.getSid()) != SidType.CONTACT) {
                            continue;
                        }
                        if(TextUtils.isEmpty(session.getUid()) || TextUtils.isEmpty(session.getName()) ){
                            continue;
                        }
                        // For example, when the session's uid equals MapSDK.getUid() and
                        // canChooseOwn is false, the user's own session is skipped.
                        if(!canChooseOwn && session.getUid().equals(MapSDK.getUid())){
                            continue;
                        }

                        String appkey = MIMClient.getManager(SidManager.class).getCrossDomainAppkey(session.getSid());
                        OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(session.getUid(), appkey);
                        // The extra becomes an empty string when no organization user matches both
                        // the uid and the appkey.
                        session.setExtra(user != null ? user.getPositionname() : "");
                        sessionList.add(session);
                    }
                }

                e.onNext(sessionList);
                e.onComplete();
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .compose(this.<List<IMSession>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // Shows the loading indicator when the subscription starts, before the
                        // query runs.
                        showLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doOnTerminate runs on both success and error, so the loading indicator
                        // is hidden in either case.
                        hideLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<IMSession>>() {
                    @Override
                    public void accept(List<IMSession> sessionList) throws Exception {
                        // Runs on the main thread and replaces the whole adapter data set.
                        refreshView(sessionList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error is only logged; the list keeps whatever it showed before.
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Sets the adapter's data and shows empty_layout when the adapter count is zero, for example
     * when every session was filtered out.
     */
    private void refreshView(Collection<IMSession> lists) {
        mAdapter.setData(lists);
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        // Only redraws the current rows and does not reload the sessions.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 添加 Jid
     */
    private void addJid(String jid, String userAppKey, String name) {
        // Does nothing when the host is not a ContactChooserActivity; removeJid follows the same
        // rule.
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).addUid(jid, userAppKey, name);
        }
    }

    /**
     * 移除 JId
     */
    private void removeJid(String jid, String userAppKey) {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).removeUid(jid, userAppKey);
        }
    }

    /**
     * 已选列表
     */
    private Set<UserIdentifierInfo> getJids() {
        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getUidList();
        }
        return null;
    }

    /**
     * onSelect checks this set to lock rows that cannot be cancelled. It is null outside the host
     * activity.
     */
    private Set<UserIdentifierInfo> getOriginalJids() {
        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getOriginalUidList();
        }
        return null;
    }

    /**
     * 是否为选择模式
     */
    private boolean getIsChoose() {
        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getIsChoonse();
        }
        return false;
    }

    /**
     * 刷新已选择列表
     */
    private void refreshSelected() {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).refreshSelected();
        }
    }

    /**
     * 是否可删除
     */
    private boolean isDel() {
        if (getActivity() instanceof ContactChooserActivity) {
            return (!TextUtils.isEmpty(((ContactChooserActivity) getActivity()).getFrom()) && ((ContactChooserActivity) getActivity()).getFrom().equals("invite_colleague")) || !((ContactChooserActivity) getActivity()).getFrom().contains("notdel");
        }
        return false;
    }

    /**
     * 是否可选自己
     */
    private boolean getCanChooseOwn() {
        // Returns false outside the host, which makes handleData drop the user's own session.
        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getCanChooseOwn();
        }
        return false;
    }

    /**
     * CancelAble
     */
    private boolean getCancelAble() {
        // Returns false outside the host, so a row found in the original set stays locked.
        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getCancelAble();
        }
        return false;
    }

    /**
     * 设置选择人员
     */
    private void setResult(String uid, String appkey) {
        // Single-select result: the uid and the cross-domain appkey go to the host. Nothing
        // happens in any other activity.
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).setResult(uid, appkey, false);
        }
    }

}
