/*
 * Shows the contacts tab: a pull-to-refresh, expandable sticky-header list of contact groups under
 * a header of shortcuts to the address book, groups, search, organization, service accounts and my
 * PC. Group data from Organization.getListContactsGroup goes to getDefaultContactsGroupById, which
 * flattens it into rows. It then hands them to refreshView, which fills the adapter, rebuilds the
 * application's star-contact set, toggles an empty footer and reapplies the watermark. Loads are
 * started by first visibility, onResume, pull gestures and EventBus events, coordinated through
 * the refreshContactList and isFist flags. Deleting a contact asks for confirmation, calls the
 * REST client, then reloads the whole list.
 */
package com.branoro.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableStickyListHeadersListView;
import com.drarezo.aop.CustomAspect;
import com.drarezo.aop.IShowTipsAop;
import com.drarezo.decorate.WaterMarkHelperKt;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.ContactBookActivity;
import com.branoro.activity.GroupAndDiscussionActivity;
import com.branoro.activity.OrganizationActivity;
import com.branoro.activity.SearchActivity;
import com.branoro.adapter.ContactGroupAdapter;
import com.branoro.bean.ContactBean;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.core.impl.Organization;
import com.branoro.events.ContactChangeEvent;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.McLoginEvent;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.model.ContactGroup;
import com.branoro.model.ContactGroupInfo;
import com.branoro.model.ContactUserMap;
import com.branoro.rest.result.OrgObserver;
import com.branoro.serviceno.ServiceGroupActivity;
import com.branoro.widget.watermark.WaterMarkDrawable;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.yonghui.zsyh.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactGroupFragment extends McBaseAccessFragment implements IShowTipsAop {
    // join point describing the execution of showTips, handed to the tips aspect
    private static final JoinPoint.StaticPart SHOW_TIPS_PART;

    static {
        // Built once when the class loads, so each showTips call can create its JoinPoint without
        // rebuilding the method signature: a public method showTips taking boolean rightNow and
        // returning void.
        Factory factory = new Factory("ContactGroupFragment.java", ContactGroupFragment.class);
        SHOW_TIPS_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "showTips", "com.branoro.fragment.ContactGroupFragment", "boolean", "rightNow",
                        "", "void"), 488);
    }

    /**
     * Set by ContactGroupFragment_ViewBinding during ButterKnife.bind in onCreateView, so it is
     * null before that and after unbind.
     */
    @BindView(R.id.pullToRefreshListView)
    public PullToRefreshExpandableStickyListHeadersListView pullToRefreshListView;
    /**
     * The list inside pullToRefreshListView, taken in afterView; it receives the header, the
     * adapter and the optional empty footer.
     */
    public ExpandableStickyListHeadersListView expandableListView;
    public TextView organization_tv;

    private ContactGroupAdapter adapter;

    private ContactBean contactBean;

    /**
     * True means a reload is pending; refreshContactList clears it on every call and
     * HideSyncLoadingEvent sets it again when the fragment is not resumed.
     */
    private boolean refreshContactList = true;

    /**
     * Inflated with no parent because addHeaderView attaches it to the list later in afterView.
     */
    public View header;

    /**
     * Shown as a list footer only while the adapter holds no rows.
     */
    private View footer;

    @BindView(R.id.empty_layout)
    View empty_layout;
    private View organization_update;
    private View service_update;
    private View group_layout;
    private String my_pc;
    @BindView(R.id.mc_common_title)
    TextView mc_common_title;
    @BindView(R.id.mc_common_title_left)
    TextView mc_common_title_left;
    @BindView(R.id.content_framelayout)
    FrameLayout content_framelayout;
    private String contact_group_common;
    /**
     * Stays true until the fragment first becomes visible, so onResume does not load before
     * setUserVisibleHint has done the first load.
     */
    private boolean isFist = true;
    private String mc_org_update_mobile_msg;
    private String mc_org_update_wifi_msg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Strings are cached here; my_pc later becomes the chat title for the my PC entry.
        contactBean = ContactBean.getInstance(mContext);
        adapter = new ContactGroupAdapter(mContext);
        contact_group_common = getString(R.string.contact_group_common);
        mc_org_update_mobile_msg = getString(R.string.mc_org_update_mobile_msg);
        mc_org_update_wifi_msg = getString(R.string.mc_org_update_wifi_msg);
        my_pc = getString(R.string.my_pc);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Header and footer are inflated before bind, and bind must finish before onViewCreated
        // because afterView uses the bound title and list views.
        View view = getCreateView(inflater, container);
        //init header view
        header = inflater.inflate(R.layout.view_contact_header, null);

        footer = inflater.inflate(R.layout.view_contact_group_no_data, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Pointcut
    private View getCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_contact_group, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Relies on onCreateView having inflated header and bound the views.
        afterView();
    }

    private void afterView() {
        mc_common_title.setText(R.string.mc_home_contact);
        mc_common_title_left.setVisibility(View.GONE);
        // Kept in fields so refreshHasNewState can later toggle the organization update badge.
        organization_update = header.findViewById(R.id.organization_update);
        service_update = header.findViewById(R.id.service_update);
        group_layout = header.findViewById(R.id.group_layout);
        organization_tv = (TextView) header.findViewById(R.id.organization_tv);
        //添加header上的事件
        //通讯录
        header.findViewById(R.id.address_book_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactBookActivity.start(getContext());
            }
        });
        //群组
        header.findViewById(R.id.group_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //群组
                startActivity(new Intent(mContext, GroupAndDiscussionActivity.class));
            }
        });
        //搜索
        header.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearchActivity();
            }
        });
        //组织架构
        header.findViewById(R.id.organization_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //去组织架构
                startOrgActivity();
            }
        });
        //服务号
        header.findViewById(R.id.service_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //服务号
                startServiceNo();
            }
        });
        //我的电脑
        View pc_layout = header.findViewById(R.id.pc_layout);
        pc_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //我的电脑
                String sid = ConnectApplication.getInstance().getLastUid() + "|" + ConnectApplication.getInstance().getLastUid();
                ChatActivity.intent(getActivity()).sid(sid).name(my_pc).uid(ConnectApplication.getInstance().getLastUid()).start();
            }
        });

        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        expandableListView = pullToRefreshListView.getRefreshableView();
        expandableListView.addHeaderView(header);
        expandableListView.setAdapter(adapter);
        expandableListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                // This header parameter is the tapped sticky section header, not the header field;
                // a collapsed section is expanded with a downward icon, otherwise it is collapsed
                // with a rightward icon.
                ImageView group_icon = (ImageView) header.findViewById(R.id.group_icon);
                if (expandableListView.isHeaderCollapsed(headerId)) {
                    group_icon.setImageResource(R.drawable.mc_ic_expand_bottom);
                    expandableListView.expand(headerId);
                } else {
                    expandableListView.collapse(headerId);
                    group_icon.setImageResource(R.drawable.mc_ic_expand_right);
                }
            }
        });

        adapter.setOnContactDelListener(new ContactGroupAdapter.OnContactDelListener() {
            @Override
            public void delContact(final ContactGroupInfo info, final int position) {
                // A null info is ignored; the confirmation names the contact by cn, or by uid when
                // there is no contact entry, and deletion happens only on confirm.
                if (null != info) {
                    McDialogFragment.newInstance(
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(String.format(getString(R.string.del_contact_confirm), info.getContactEntry() != null ? info.getContactEntry().getCn() : info.getUid()))
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestDelete(info, position);
                                        }
                                    }).setNegativeButton(R.string.cancel, null).create()
                    ).show(getFragmentManager());

                }
            }
        });
        // Only pulling from the top refreshes; the pull calls refreshContactList(false), which
        // loads at once because the spinner is already showing.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel(mContext.getString(R.string.pull_release));
        pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(mContext.getString(R.string.release_ing));
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableStickyListHeadersListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableStickyListHeadersListView> refreshView) {
                refreshContactList(false);
            }
        });

        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused only for states other than idle and touch scroll, that
                // is while flinging, and resumed otherwise.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        GlideUtil.resume();
                        break;
                    default:
                        GlideUtil.pause();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


    }

    //去组织架构
    private void startOrgActivity() {
        Intent intent = new Intent(mContext, OrganizationActivity.class);
        startActivity(intent);

    }

    //去服务号
    private void startServiceNo() {
        Intent intent = new Intent(getActivity(), ServiceGroupActivity.class);
        startActivity(intent);
    }

    @Override
    public void refreshAccess() {
        // Makes the organization entry and its divider visible with no condition; called again on
        // every ChangeUIEvent.
        LinearLayout ll=(LinearLayout)header.findViewById(R.id.layout_nav);
            ll.findViewById(R.id.organization_layout).setVisibility(View.VISIBLE);
            ll.findViewById(R.id.organization_layout_div).setVisibility(View.VISIBLE);
    }
    @Override
    public void onResume() {
        super.onResume();
        // After the first visible load, a resume reloads with the spinner only when a reload is
        // pending.
        if (!isFist && refreshContactList) {
            refreshContactList(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On the first time visible with a reload pending, isFist is cleared and the my PC entry's
        // visibility is set from the access bean before loading with the spinner.
        if (isVisibleToUser && refreshContactList && isFist) {
            isFist = false;
            //======我的电脑
            header.findViewById(R.id.pc_layout_outer).setVisibility(UserAppAccessBean.getInstance().showMyPc() ? View.VISIBLE : View.GONE);
            refreshContactList(true);
        }
    }

    /**
     * Shows the organization update badge when hasNew is true and hides it otherwise.
     */
    private void refreshHasNewState(boolean hasNew) {
        if (hasNew) {
            organization_update.setVisibility(View.VISIBLE);
        } else {
            organization_update.setVisibility(View.GONE);
        }
    }

    //refresh the view
    private void refreshView(List<ContactGroupInfo> listFriend, boolean isCollapse) {
        try {
            // Ends any running pull animation first, so the spinner stops for both success and
            // failure results.
            if (null != pullToRefreshListView && pullToRefreshListView.isRefreshing()) {
                pullToRefreshListView.onRefreshComplete();
            }
            //==== 清除掉好友里面的星标好友
            if (null == listFriend) {
                // A null list, as passed on load failure, is shown as an empty list.
                listFriend = new ArrayList<>();
            }
            // The application-wide star set is rebuilt from scratch with appkey plus uid, so
            // appkey "a" and uid "7" give "a7"; rows without a contact entry, such as empty-group
            // placeholders, add nothing.
            ConnectApplication.getInstance().getStarContacts().clear();
            for (int i = 0; i < listFriend.size(); i++) {
                if (null != listFriend.get(i).getContactEntry()) {
                    ConnectApplication.getInstance().getStarContacts().add(listFriend.get(i).getContactEntry().getAppkey() + listFriend.get(i).getContactEntry().getUid());
                }
            }
            adapter.setData(listFriend);
            adapter.notifyDataSetChanged();


            if (null != listFriend && listFriend.size() == 1 && listFriend.get(0).getContactEntry() == null) {
            }
            // The footer count check keeps at most one footer: it is removed when rows exist and
            // added only when none is present.
            if (adapter.getDatas().size() > 0) {
                if (expandableListView.getFooterViewsCount() == 1) {
                    expandableListView.removeFooterView(footer);
                }
            } else {
                if (expandableListView.getFooterViewsCount() == 0) {
                    expandableListView.addFooterView(footer);
                }
            }
        } catch (Exception e) {
            MLog.e(e.getLocalizedMessage());
        }finally {
            // The watermark is reapplied even when filling the list throws.
            refreshWaterMark();
        }
    }

    private void getDefaultContactsGroupById(final boolean isCollapse) {
        // The subscription ends at DESTROY_VIEW so callbacks do not touch a torn-down view, and
        // results arrive on the main thread.
        Organization.getInstance(getContext()).getListContactsGroup()
                .compose(this.<Result<List<ContactGroup>>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrgObserver<Result<List<ContactGroup>>>(getContext()) {
                    @Override
                    public void onSuccess(Result<List<ContactGroup>> listResult) throws Exception {
                        //这里开始才是真正获取到数据
                        List<ContactGroupInfo> listFriend = new ArrayList<>(listResult.getData().size());
                        for (ContactGroup contactGroup : listResult.getData()) {
                            // Each member becomes one row carrying the group name and size, so a
                            // group of 3 gives 3 rows with groupCount 3. A group with no members
                            // still gives one row holding only its name.
                            if (contactGroup.getContactUserMaps().size() > 0) {
                                for (ContactUserMap contactUserMap : contactGroup.getContactUserMaps()) {
                                    ContactGroupInfo contactGroupInfo = new ContactGroupInfo();
                                    contactGroupInfo.setGroupName(contactGroup.getName());
                                    contactGroupInfo.setUid(contactUserMap.getUid());
                                    contactGroupInfo.setGroupCount(contactGroup.getContactUserMaps().size());
                                    contactGroupInfo.setAppkey(contactUserMap.getAppKey());
                                    contactGroupInfo.setContactEntry(contactUserMap.getUser());
                                    listFriend.add(contactGroupInfo);
                                }
                            } else {
                                ContactGroupInfo contactGroupInfo = new ContactGroupInfo();
                                contactGroupInfo.setGroupName(contactGroup.getName());
                                listFriend.add(contactGroupInfo);
                            }
                        }
                        refreshView(listFriend, true);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // A failed load clears the list and shows the empty footer.
                        refreshView(null, true);
                    }

                    @Override
                    public void onFinal() {

                        // A ChangeEvent is posted from onFinal once the load has finished.
                        EventBus.getDefault().post(new ContactChangeEvent.ChangeEvent());
                    }
                });

    }





    /**
     * Adding or removing a contact elsewhere reloads the list with the spinner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.AddContactEvent event) {
        refreshContactList(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.RemoveContactEvent event) {
        refreshContactList(true);
    }

    private void requestDelete(final ContactGroupInfo info, final int position) {
        // Removes the contact on the server for the current base appkey and uid, with Retry
        // applied. The loading dialog opens on subscribe and closes on terminate, on the main
        // thread. The subscription stops at DESTROY_VIEW, and the final observeOn delivers the
        // observer callbacks on an io thread.
        contactBean.getRxRestClient().removeContact(MapSDK.getBaseAppKey(), MapSDK.getUid(), info.getUid())
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .compose(this.<Result>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(Schedulers.io())
                .subscribe(new McObserver<Result>(getContext()) {
                    @Override
                    public void onSuccess(Result result) throws Exception {
                        // The local copy is removed before the reload, so the refreshed list no
                        // longer shows the contact.
                        contactBean.removeContact(info.getUid(), info.getAppkey());
                        refreshContact(info, position);
                    }

                    @Override
                    public boolean showToast(Throwable throwable) {
                        // Returns true for every failure passed to it.
                        return true;
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // With report left empty, failures are only logged here.
                        MLog.e(throwable);
                    }

                    @Override
                    public void report(Context context, Throwable throwable) {

                    }
                });
    }

    private void refreshContact(ContactGroupInfo info, int position) {
        // Reloads the whole list without the spinner instead of removing one row.
        getDefaultContactsGroupById(false);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSyncLoadingEvent event) {
        // While resumed the list reloads now without the spinner; otherwise the reload is marked
        // pending for the next onResume.
        if (isResumed()) {
            refreshContactList(false);
        } else {
            refreshContactList = true;
        }

    }

    private void refreshContactList(boolean needShowDialog) {
        // The pending flag is cleared before the view check, so a call made with no view still
        // consumes the pending reload.
        refreshContactList = false;
        if (null == pullToRefreshListView) {
            return;
        }
        if (needShowDialog) {
            // Nothing happens if a refresh is already running. Otherwise, after 500 ms,
            // setRefreshing shows the spinner and fires the refresh listener, which loads. A list
            // that is not shown loads directly instead.
            Flowable.just(pullToRefreshListView.isRefreshing())
                    .filter(new Predicate<Boolean>() {
                        @Override
                        public boolean test(Boolean aBoolean) throws Exception {
                            return !aBoolean;
                        }
                    })
                    .delay(500, TimeUnit.MILLISECONDS)
                    .compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (pullToRefreshListView.isShown()) {
                        pullToRefreshListView.setRefreshing();
                    } else {
                        getDefaultContactsGroupById(true);
                    }
                }
            });
        } else {
            getDefaultContactsGroupById(true);
        }
    }

    @Override
    public void showTips(boolean rightNow) {
        // The join point carries this as both this and target, plus the boxed rightNow, and
        // CustomAspect.weaveToShowTips performs the work.
        JoinPoint point = Factory.makeJP(SHOW_TIPS_PART, this, this, Conversions.booleanObject(rightNow));
        CustomAspect.aspectOf().weaveToShowTips(point);
    }

    @Pointcut
    public int getSearchFlag() {
        // A fixed flag passed to SearchActivity.start by startSearchActivity.
        return 69904;
    }

    @Pointcut
    private void startSearchActivity() {
        SearchActivity.start(getActivity(), null, getSearchFlag(), null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.ChangeUIEvent event) {
        refreshAccess();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.EditRemarksEvent event) {
        refreshContactList(true);
    }

    @SuppressLint("WrongConstant")
    @Subscribe(sticky = true, priority = 6, threadMode = ThreadMode.MAIN)
    public void onEvent(McLoginEvent event) {
        if (event.isSuccess()) {
            refreshWaterMark();
        }
    }

    private void refreshWaterMark(){

        // The watermark is set only when the organization watermark is enabled, the frame is bound
        // and the text is non-empty; otherwise the current foreground stays.
        if(DifferentBean.getInstance().showOrgWaterMark() && null != content_framelayout){
            String markStr = getWaterMark();
            if(!TextUtils.isEmpty(markStr)){
                WaterMarkDrawable drawable = new WaterMarkDrawable(markStr);
                content_framelayout.setForeground(drawable);
            }
        }
    }

    @NonNull
    private String getWaterMark() {
        String markStr = WaterMarkHelperKt.getWaterMarkOrg();
        return markStr;
    }
}
