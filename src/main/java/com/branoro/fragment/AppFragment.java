/*
 * Shows the home tab of the app: a banner carousel, to-do and unread-mail counters, news and
 * notice links, and a grid of favourite modules. The grid can be sorted by hand in edit mode or
 * grouped by category, depending on AppBean's sort mode. afterViews builds the list for the
 * current mode and starts the first load, and it runs again whenever an AppSortMode event arrives.
 * Module lists are read from ModuleDao on AppUtil's pool and applied on the main thread. EventBus
 * events about module refresh, download progress, deletion and login then reload the list, its
 * badges or the total badge count. Several boolean fields carry state between these callbacks.
 */
package com.branoro.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.gson.Gson;
import com.drarezo.http.result.Result;
import com.branoro.activity.AppStoreActivity;
import com.branoro.activity.WaitDoMessageActivity;
import com.branoro.adapter.AppGridAdapter;
import com.branoro.adapter.FooterAdapter;
import com.branoro.bean.AppBean;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.StickyHeadersGridLayoutManager;
import com.branoro.event.RefreshAppBadgeEvent;
import com.branoro.events.McLoginEvent;
import com.branoro.events.RefreshModuleTaskCountEvent;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Page;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.type.AppSortMode;
import com.branoro.utils.AppUtil;
import com.branoro.waitdo.CallBack;
import com.branoro.waitdo.ToDoCountVo;
import com.branoro.waitdo.WaitDoMessageBean;
import com.branoro.widget.GridDividerDecoration;
import com.branoro.widget.banner.BannerViewOne;
import com.branoro.widget.banner.BannerViewOneAdapter;
import com.branoro.widget.itemtouch.SimpleItemTouchHelperCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.yonghui.zsyh.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AppFragment extends McBaseFragment {
    private static final int COLUMN_NUM = 4;    //列数

    /**
     * Views bound by ButterKnife in onCreateView; they are null until then, so every method that
     * touches them must run after the view exists.
     */
    @BindView(R.id.recycle_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.pull_refresh_layout)
    SmartRefreshLayout pullRefreshLayout;
    @BindView(R.id.btn_add)
    TextView manageButton;
    @BindView(com.branoro.wrap.R.id.btn_cancel)
    TextView cancelBtn;
    @BindView(R.id.bv_main)
    BannerViewOne bv_main;
    @BindView(R.id.appbar_layout)
    public AppBarLayout appBarLayout;
    @BindView(R.id.ll_bv_guide)
    LinearLayout ll_bv_guide;
    @BindView(R.id.fragment_app)
    LinearLayout appLayout;
    @BindView(R.id.wait_do_count_tv)
    TextView waitDoCount;
    @BindView(R.id.wait_read_emial_count)
    TextView emailCount;
    @BindView(R.id.yh_news_banner)
    TextView newsBanner;
    @BindView(R.id.post_banner_tv)
    TextView postBanner;
    @BindView(R.id.wait_do_layout)
    LinearLayout waitDoLayout;
    @BindView(R.id.wait_read_email_layout)
    LinearLayout emailLayout;

    /**
     * Banner carousel adapter; it is created in afterViews and replaced again whenever the sort
     * mode changes.
     */
    BannerViewOneAdapter bannerAdp;

    /**
     * Wraps the grid adapter and the add-app footer, and is only used in CATEGORY_NONE mode.
     */
    private MergeAdapter mAdapter;
    /**
     * Drag helper for CATEGORY_NONE mode; kept so afterViews can detach it before building the
     * list for another mode.
     */
    private ItemTouchHelper mItemTouchHelper;
    private AppGridAdapter mAppGridAdapter;

    /**
     * Footer cell that opens the app store, plus any blank filler cells that pad the last grid
     * row.
     */
    private FooterAdapter.FooterViewAdapter footerViewAdapter;
    PluginBean pluginBean;
    ModuleDao moduleDao;
    ModuleBean moduleBean;



    /**
     * Read live by the drag callback's isLongPressDragEnabled, so turning edit mode on or off
     * enables long-press drag without building a new helper.
     */
    private boolean canDrag;
    /**
     * Set when a reload event arrives while the fragment is not resumed; onResume then reloads,
     * and handleAppData clears it.
     */
    private boolean mShouldDoRefreshData = false;
    /**
     * Gates the one-time banner fetch and widget load in setUserVisibleHint.
     */
    private boolean firstLoad = true;
    /**
     * When true, the next handleAppData calls moduleBean.fixState() once before querying; a
     * DownloadInterruption event sets it again.
     */
    private boolean fixState = true;
    /**
     * Lets refreshView fetch task counts only once per load; a pull-to-refresh sets it again.
     */
    private boolean countFlag = true;
    /**
     * Records that setUserVisibleHint ran before afterViews had created moduleBean, so afterViews
     * replays the visible call at its end.
     */
    private boolean loadFailed = false;
    private boolean showTips;
    /**
     * Modules confirmed for removal but not yet acknowledged; the whole list is passed to
     * removeFavorite each time and cleared when a ModuleDeleteEvent arrives.
     */
    private List<ModuleInfo> delModules;
    /**
     * Set when a sorted order is saved, and consumed by the next RefreshModuleEvent.
     */
    private boolean isSaveModule = false;

    /**
     * Base page address; the current token from WaitDoMessageBean is appended at click time, not
     * here.
     */
    private String YHNEWS_URL = "http://oa.example/oaapp/kmext/oms/loginServlet?fdUrl=http://oa.example/oaapp/sys/news/mobile/" + "&access_token=";
    private String YHPOST_URL = "http://oa.example/oaapp/kmext/oms/loginServlet?fdUrl=http://oa.example/oaapp/km/smissive/mobile/" + "&access_token=";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching, as a fragment must; binding happens before the cancel
        // listener so that cancelBtn is not null.
        View rootView = inflater.inflate(R.layout.fragment_app, container, false);
        ButterKnife.bind(this, rootView);
        cancelBtn.setOnClickListener(v -> clickCancel());
        return rootView;
    }






    /**
     * Requests both counters; called on first view creation and again on every pull-to-refresh.
     */
    private void initData(){
        refreshToDoCount();
        refreshEmailCount();
    }

    /**
     * 更新显示邮件数量
     */
    private void refreshEmailCount() {
        // The callback shows the returned text as is; a null or empty reply shows "0" instead of
        // keeping the previous count.
        WaitDoMessageBean.getInstance().gainEmailCount(new CallBack<String>() {
            @Override
            public void callBack(String data) {
                if(!TextUtils.isEmpty(data)) {
                    emailCount.setText(data);
                }else {
                    emailCount.setText("0");
                }
            }
        });
    }


    /**
     * 获取邮件地址链接
     */
     void getEmailUrl() {
        // Fetches the mailbox page address on each tap rather than caching it; an empty reply
        // opens nothing.
        WaitDoMessageBean.getInstance().gainEmailUrl( new CallBack<String>(){
            @Override
            public void callBack(String data) {
                if(TextUtils.isEmpty(data)) return;
                WebHelper.intent(mActivity).from(From.WEB).title("未读邮件").url(data).start();
            }
        });
    }
    /**
     * 更新显示待办事项数量
     */
    void refreshToDoCount() {
       Map<String,String> params=new HashMap<>(1);
        params.put("type","1");
        List<Map<String,String>> paramList=new ArrayList<>();
        paramList.add(params);
        WaitDoMessageBean.getInstance().gainWaitDoMessageCount(paramList, new CallBack<String>() {
            @Override
            public void callBack(String data) {
                if(!TextUtils.isEmpty(data)) {
                    List<ToDoCountVo> list = JSON.parseObject(data, new TypeReference<List<ToDoCountVo>>(){});
                    waitDoCount.setText(list.get(0).count+"");
                }else {
                    waitDoCount.setText("0");
                }
            }
        });

    }


    /**
     * Wires the four header shortcuts; the news and notice links read the token at click time, so
     * a token refreshed after setup is still used.
     */
    private void clickEvent() {

        newsBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                    WebHelper.intent(context).from(From.WEB).title("公司新闻").url(YHNEWS_URL + WaitDoMessageBean.getInstance().getToken()).start();
                // Only the base address is logged, without the appended token.
                Log.i("WaitDoRequest", YHNEWS_URL);

            }
        });

        postBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                WebHelper.intent(context).from(From.WEB).title("通知公告").url(YHPOST_URL + WaitDoMessageBean.getInstance().getToken()).start();
                Log.i("WaitDoRequest", YHPOST_URL);
            }
        });

        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEmailUrl();
            }
        });

        waitDoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the to-do list screen; its counter here is refreshed only by
                // refreshToDoCount.
                Intent intent = new Intent(mActivity, WaitDoMessageActivity.class);
                startActivity(intent);
            }
        });

    }




    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // afterViews must run first because initData's callbacks and the click listeners use views
        // and beans it prepares.
        afterViews();
        clickEvent();
        initData();
    }

    /**
     * In CATEGORY_NONE mode the button toggles edit mode through clickManage; in CATEGORY_YES mode
     * it opens the app store. Any other mode leaves the previous listener in place.
     */
    private void initManagerButton() {
        manageButton.setText(AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE ? R.string.label_app_edit : R.string.label_app_manage);
        if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE) {
            manageButton.setOnClickListener((v -> clickManage()));
        } else if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_YES) {
            manageButton.setOnClickListener(v -> AppStoreActivity.start(mContext));
        }
    }


    /**
     * Builds or rebuilds the whole screen for the current sort mode; it also runs again on every
     * AppSortMode event, so each step has to be safe to repeat.
     */
    private void afterViews() {
        initManagerButton();
        moduleBean = ModuleBean.getInstance(mContext);
        moduleDao = ModuleDao.getInstance(mContext);
        pluginBean = PluginBean.getInstance(mContext);
        mAppGridAdapter = new AppGridAdapter(mContext);
        appBarLayout.setTargetElevation(0);

        // Turning off change animations means the frequent notifyItem updates for progress and
        // task counts redraw the cell in place instead of cross-fading it.
        mRecyclerView.setBackgroundResource(com.branoro.R.color.white);
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        //自定义Header的下拉文本
        ClassicsHeader.REFRESH_HEADER_PULLDOWN = getString(com.branoro.R.string.pull_to_refresh_pull_label);
        // These ClassicsHeader labels are static fields, so they apply to every ClassicsHeader
        // created afterwards, and they must be set before the header below is built. The finish
        // label reuses the refreshing text.
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(com.branoro.R.string.pull_to_refresh_refreshing_label);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(com.branoro.R.string.pull_to_refresh_release_label);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(com.branoro.R.string.pull_to_refresh_refreshing_label);
        ClassicsHeader classicsHeader = new ClassicsHeader(getContext());

        ProgressDrawable progressDrawable = new ProgressDrawable();
        classicsHeader.setArrowDrawable(progressDrawable);
        classicsHeader.setEnableLastTime(false);
        // A zero finish duration lets the header close as soon as refreshView calls finishRefresh.
        classicsHeader.setFinishDuration(0);
        classicsHeader.setAccentColor(0xFF666666);
        pullRefreshLayout.setEnableOverScrollBounce(false);
        pullRefreshLayout.setEnableOverScrollDrag(false);
        pullRefreshLayout.setRefreshHeader(classicsHeader);
        // Pull-to-refresh leaves edit mode, and in CATEGORY_NONE mode hides the manage button
        // until refreshView shows it again. It reloads widgets, re-arms the task-count fetch and
        // refreshes both counters.
        pullRefreshLayout.setOnRefreshListener(refreshlayout -> {
            if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE) {
                manageButton.setVisibility(View.INVISIBLE);
            }
            if (mAppGridAdapter.getIsEdit()) {
                mAppGridAdapter.setIsEdit(false);
            }
            moduleBean.getWidgets();
            countFlag = true;
            initData();
        });

        // A change of sort mode sets the list up again: the last mode's drag helper and divider go first
        if (mItemTouchHelper != null) {
            mItemTouchHelper.attachToRecyclerView(null);
            mItemTouchHelper = null;
        }
        // Removes decorations one at a time from index 0 until none remain, so a second pass does
        // not stack dividers.
        while (mRecyclerView.getItemDecorationCount() > 0) {
            mRecyclerView.removeItemDecorationAt(0);
        }
        if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_YES) {
            // Category mode uses sticky headers and no drag helper or footer, so the grid adapter
            // is set directly.
            StickyHeadersGridLayoutManager<AppGridAdapter> gridLayoutManager = new StickyHeadersGridLayoutManager<>(mContext, COLUMN_NUM);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = mAppGridAdapter.getItemViewType(position);
                    // view types 1 and 3 take the whole row
                    return (type == 1 || type == 3 ? COLUMN_NUM : 1);
                }
            });
            mRecyclerView.setLayoutManager(gridLayoutManager);
            mRecyclerView.setAdapter(mAppGridAdapter);
        } else if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE) {
            // Manual-sort mode gets dividers, long-press drag, and the add-app footer merged after
            // the grid items.
            mRecyclerView.addItemDecoration(new GridDividerDecoration(COLUMN_NUM, ContextCompat.getDrawable(mContext, com.branoro.R.drawable.mc_recyclerview_divider)));
            GridLayoutManager manager = new GridLayoutManager(getContext(), COLUMN_NUM);
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAppGridAdapter) {
                @Override
                public boolean isLongPressDragEnabled() {
                    return canDrag && AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE;
                }
            };
            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(mRecyclerView);
            mRecyclerView.setLayoutManager(manager);

            // Inflated with the RecyclerView as parent but not attached, so the footer gets grid
            // layout params.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_adapter_app_grid_add, mRecyclerView, false);
            footerViewAdapter = new FooterAdapter.FooterViewAdapter(view);
            footerViewAdapter.setOnItemClickListener(view12 -> AppStoreActivity.start(mContext));
            mAdapter = new MergeAdapter(mAppGridAdapter, footerViewAdapter);

            mRecyclerView.setAdapter(mAdapter);

            // Pads the last row so the footer plus fillers complete it. For example, 5 modules
            // give (5+1)%4 = 2, so 4-2 = 2 fillers and 8 cells fill two rows; 3 modules give 4%4 =
            // 0, so no fillers.
            mAppGridAdapter.setOnDataChangeListener(size -> {
                int subSize = (size + 1) % 4;
                footerViewAdapter.setFillCount((subSize == 0 ? 0 : COLUMN_NUM - subSize));
            });
            // A long press enters edit mode by clicking the manage button, but not while already
            // editing or while a long-running module task is in progress.
            mAppGridAdapter.setOnItemLongClickListener(holder -> {
                if (!mAppGridAdapter.getIsEdit() && !moduleBean.hasLongTimeTask()) {
                    manageButton.performClick();
                }
            });
        }

        // The delete icon asks for confirmation and then removes the cell at once, before the
        // server confirms. Any other view in the cell opens the module.
        mAppGridAdapter.setOnItemClick((v, pos, data) -> {
            switch (v.getId()) {
                case R.id.del_iv: {
                    ModuleUIHelper.showDeleteConfirmDialog(getActivity(), data, module -> {
                        delModules.add(module);
                        mAppGridAdapter.removeModule(pos);
                        if (delModules != null && !delModules.isEmpty()) {
                            moduleBean.removeFavorite(delModules);
                        }
                    });
                }
                break;
                default: {
                    openModule(data);
                }
            }
        });

        // Sets up the carousel and its dot indicators; the first banner list holds the single
        // default item until cached or fetched adverts replace it.
        bv_main.initial(10000);
        bv_main.setOvalLayout(ll_bv_guide
                , R.layout.view_banner_item
                , R.id.banner_item_v
                , R.drawable.banner_focused_bg
                , R.drawable.banner_normal_bg);
        bannerAdp = new BannerViewOneAdapter(null);
        BannerViewOneAdapter.BannerItem item = getBannerItem();
        bannerAdp.setDataList(Collections.singletonList(item));
        // Each banner view carries its BannerItem as a tag. Type 2 opens an app by identifier,
        // first passing any JSON extras to pluginBean; bad JSON is only logged and the app still
        // opens. Any other type opens linkUrl as a web page. An empty linkUrl does nothing.
        bv_main.setMyOnClickListener(v -> {
            if (v.getTag() != null) {
                BannerViewOneAdapter.BannerItem banner = (BannerViewOneAdapter.BannerItem) v.getTag();
                if (banner.type == 2) { //打开应用
                    if (!TextUtils.isEmpty(banner.linkUrl)) {
                        if (!TextUtils.isEmpty(banner.extra)) {
                            try {
                                JSONObject object = new JSONObject(banner.extra);
                                pluginBean.setExtras(object);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        WebHelper.intent(mContext)
                                .identifier(banner.linkUrl)
                                .from(From.MAIN)
                                .userAgent(UserAgentType.AppStore)
                                .start();
                    }
                } else { //打开链接
                    if (!TextUtils.isEmpty(banner.linkUrl)) {
                        if (TextUtils.isEmpty(banner.title)) {
                            // An empty advert title is replaced with a fixed label before the page
                            // opens.
                            banner.title = "广告";
                        }
                        WebHelper.intent(mActivity)
                                .url(banner.linkUrl)
                                .from(From.WEB)
                                .userAgent(UserAgentType.AppStore)
                                .title(banner.title)
                                .start();
                    }
                }
            }
        });
        // Attached after its data list is set, so the carousel starts with at least one item.
        bannerAdp.attach(bv_main);
        handleAppData();

        // Replays a visibility call that arrived before moduleBean existed, so the first banner
        // fetch and widget load are not lost.
        if (loadFailed) {
            setUserVisibleHint(true);
        }
        // Recreated on every rebuild, which drops any deletions still waiting for confirmation.
        delModules = new ArrayList<>();
        // Shows the advertisement cached by handlerBannerData right away, before any network
        // reply; a missing or unparsable cache is ignored.
        loadAppAdLocal();
    }


    private void openModule(final ModuleInfo moduleInfo) {
        ModuleUIHelper.handleModuleClick(getActivity(), moduleInfo);
    }


    private void loadAppAdLocal() {
        try {
            String localPage = ConfigBean.getInstance().get("user_app_ad");
            if (!TextUtils.isEmpty(localPage)) {
                Page.Advertisement advertisement = new Gson().fromJson(localPage, Page.Advertisement.class);
                refreshBanners(advertisement);
            }
        } catch (Exception ignored) {
        }
    }


    @NonNull
    private BannerViewOneAdapter.BannerItem getBannerItem() {
        // Default carousel entry with only an image address, so it has no link and clicking it
        // opens nothing.
        BannerViewOneAdapter.BannerItem item = new BannerViewOneAdapter.BannerItem();
        item.imageUrl = "http://cloud-api.example:9999/download/banner.png";
        return item;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a reload that was deferred while the fragment was paused.
        if (mShouldDoRefreshData) {
            handleAppData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // May be called before onViewCreated; in that case only the flag is set and afterViews
        // replays the call.
        if (moduleBean == null && firstLoad) {
            loadFailed = true;
        }
        if (isVisibleToUser && moduleBean != null) {
            if (firstLoad) {
                firstLoad = false;
                handlerBannerData();
                //获取后台的所有卡片数据
                Looper.myQueue().addIdleHandler(() -> {
                    moduleBean.getWidgets();
                    return false;
                });
            }
            // Shows the app-store tips dialog only while the "user_first_login" flag is false, and
            // then stores true so the dialog appears once.
            showTips = !ConfigBean.getInstance().getBoolean("user_first_login");
            if (showTips) {
                ModuleUIHelper.showAppstoreTipsDialog(mActivity);
                showTips = false;
                ConfigBean.getInstance().config("user_first_login", true, true);
            }
        }
    }


    /**
     * Fetches the home page on the app pool, caches its advertisement JSON from the worker thread,
     * and then updates the banners on the main thread. The subscription ends when the view is
     * destroyed. Failures are logged without a toast, so the cached banners stay.
     */
    private void handlerBannerData() {
        MapSDK.provideMapRestClient(getContext())
                .getHomePage()
                .subscribeOn(AppUtil.appPool())
                .compose(new Retry<>())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .map(result -> {
                    try {
                        // A failure while caching is only printed, and the result still reaches
                        // onSuccess.
                        ConfigBean.getInstance().config("user_app_ad", new Gson().toJson(result.getData().getAdvertisement()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result<Page>>() {
                    @Override
                    public void onSuccess(Result<Page> result) {
                        refreshBanners(result.getData().getAdvertisement());
                    }
                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }
                    @Override
                    public boolean showToast(Throwable e) {
                        return false;
                    }
                });
    }




    @SuppressLint("CheckResult")
    private void handleAppData() {
        mShouldDoRefreshData = false;
        Flowable.create((FlowableEmitter<List<Object>> e) -> {
            if (fixState) {
                moduleBean.fixState();
                fixState = false;
            }
            List<Object> data = new ArrayList<>();
            if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE) {
                data.addAll(moduleDao.queryForFavorite());
            } else if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_YES) {
                data.addAll(moduleDao.queryForFavoriteWithCategory());
            }
            e.onNext(data);
            e.onComplete();
        }, BackpressureStrategy.LATEST)
                .subscribeOn(AppUtil.appPool())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(moduleInfos -> refreshView(moduleInfos), MLog::e);
    }

    /**
     * Leaves edit mode without saving: the adapter restores the order it had before editing, and
     * drag, pull-to-refresh and the footer return.
     */
    private void clickCancel() {
        mAppGridAdapter.restoreOldSort();
        cancelBtn.setVisibility(View.GONE);
        canDrag = false;
        pullRefreshLayout.setEnableRefresh(true);
        mAppGridAdapter.setIsEdit(false);
        manageButton.setText(AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE ? R.string.label_app_edit : R.string.label_app_manage);
        footerViewAdapter.setVisible(true);
    }


    /**
     * Toggles edit mode. Leaving it saves the dragged order through moduleBean.updateSort, but
     * only when the grid has modules, and marks isSaveModule for the refresh event that follows.
     * Entering it enables drag, blocks pull-to-refresh and hides the footer.
     */
    private void clickManage() {
        //退出编辑。保存数据
        if (mAppGridAdapter.getIsEdit()) {
            cancelBtn.setVisibility(View.GONE);
            canDrag = false;
            pullRefreshLayout.setEnableRefresh(true);
            mAppGridAdapter.setIsEdit(false);
            manageButton.setText(AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE ? R.string.label_app_edit : R.string.label_app_manage);
            footerViewAdapter.setVisible(true);
            if (!mAppGridAdapter.getModules().isEmpty()) {
                isSaveModule = true;
                moduleBean.updateSort(mAppGridAdapter.getSort());
            }
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
            canDrag = true;
            pullRefreshLayout.setEnableRefresh(false);
            mAppGridAdapter.setIsEdit(true);
            manageButton.setText(R.string.save);
            footerViewAdapter.setVisible(false);
        }
    }


    /**
     * Ends any running pull-to-refresh and shows the new list. Task counts are fetched only on the
     * first refresh after countFlag was set, not on every reload.
     */
    private void refreshView(List<Object> data) {
        manageButton.setVisibility(View.VISIBLE);
        pullRefreshLayout.finishRefresh();
        mAppGridAdapter.setData(data);

        if (countFlag) {
            countFlag = false;
            getTaskCount();
        }
    }




    /**
     * A null advertisement keeps the current banners. The grid is also notified, which rebinds all
     * its cells.
     */
    private void refreshBanners(Page.Advertisement advertisement) {
        if (advertisement == null) {
            return;
        }
        List<BannerViewOneAdapter.BannerItem> items = toBannerItem(advertisement);
        bannerAdp.setDataList(items);
        mAppGridAdapter.notifyDataSetChanged();
    }


    /**
     * Creates one banner per media item; every banner takes the advertisement's single title.
     */
    private List<BannerViewOneAdapter.BannerItem> toBannerItem(@NonNull Page.Advertisement advertisement) {
        List<BannerViewOneAdapter.BannerItem> banners = new ArrayList<>();
        for (Page.Media media : advertisement.getMedias()) {
            BannerViewOneAdapter.BannerItem bannerItem = new BannerViewOneAdapter.BannerItem();
            bannerItem.imageUrl = media.getUrl();
            bannerItem.linkUrl = media.getLink();
            bannerItem.type = media.getType();
            bannerItem.title = advertisement.getTitle();
            banners.add(bannerItem);
        }
        return banners;
    }

    //刷新模块列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshModuleEvent event) {
        // Reloads now if resumed; otherwise the reload waits for onResume. isSaveModule is checked
        // only on the resumed path, so it stays set while paused.
        if (isResumed()) {
            handleAppData();

            if (isSaveModule){
                isSaveModule = false;
                refreshBoeHomeUI();
            }
        } else {
            mShouldDoRefreshData = true;
        }
    }


    private void refreshBoeHomeUI(){

    }




    //没激活的模块下载失败
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        manageButton.setVisibility(View.VISIBLE);
        handleAppData();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        // An event in state 5 ends edit mode. While any long-running module task exists,
        // pull-to-refresh is disabled, and in CATEGORY_NONE mode the manage button is hidden.
        if (event.getState() == 5 && mAppGridAdapter.getIsEdit()) {
            mAppGridAdapter.setIsEdit(false);
        }
        if (moduleBean.hasLongTimeTask()) {
            if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE) {
                manageButton.setVisibility(View.INVISIBLE);
            }
            pullRefreshLayout.setEnableRefresh(false);
        } else {
            manageButton.setVisibility(View.VISIBLE);
            pullRefreshLayout.setEnableRefresh(true);
        }
        // The adapter updates the matching cell's progress; change animations are off, so the cell
        // does not flicker.
        mAppGridAdapter.notifyItemProgress(event);
    }




    @SuppressLint("CheckResult")
    public void getTaskCount() {
        List<ModuleInfo> data = mAppGridAdapter.getModules();
        if (data == null) {
            return;
        }
        Observable.fromIterable(mAppGridAdapter.getModules())
                .subscribeOn(AppUtil.appPool())
                .compose(new GetTaskCount())
                .doOnNext(moduleInfo -> moduleDao.updateBadgeCount(moduleInfo.getIdentifier(), moduleInfo.getTaskCount()))
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(moduleInfo -> mAppGridAdapter.notifyItemTaskCount(moduleInfo.getIdentifier(), moduleInfo.getTaskCount()))
                .toList()
                .subscribe(moduleInfos -> {
                    int sum = 0;
                    for (ModuleInfo moduleInfo : moduleInfos) {
                        sum += moduleInfo.getTaskCount();
                    }
                    // Posted sticky, so a subscriber that registers later still receives the last
                    // total.
                    EventBus.getDefault().postSticky(new RefreshAppBadgeEvent(sum));
                }, MLog::e);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public void onEvent(RefreshModuleTaskCountEvent event) {
        // Looks up the module with the event's identifier in the current grid, refreshes its count
        // through GetTaskCount, and stores it. Then it recomputes the total from every module's
        // current count, not only the one refreshed.
        Observable.just(event.getIdentifier())
                .subscribeOn(AppUtil.appPool())
                .map(s -> {
                    for (ModuleInfo moduleInfo : mAppGridAdapter.getModules()) {
                        if (TextUtils.equals(moduleInfo.getIdentifier(), s)) {
                            return moduleInfo;
                        }
                    }
                    return null;
                })
                .compose(new GetTaskCount())
                .doOnNext(moduleInfo -> moduleDao.updateBadgeCount(moduleInfo.getIdentifier(), moduleInfo.getTaskCount()))
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(moduleInfo -> {
                    mAppGridAdapter.notifyItemTaskCount(event.getIdentifier(), moduleInfo.getTaskCount());
                    //计算总待办数量
                    int sum = 0;
                    for (ModuleInfo info : mAppGridAdapter.getModules()) {
                        sum += info.getTaskCount();
                    }
                    EventBus.getDefault().postSticky(new RefreshAppBadgeEvent(sum));
                }, MLog::e);
    }

    /**
     * Turns each module into a network request for its task count. Modules without a count URL,
     * and replies that are null or not successful, are dropped. The count is written into the same
     * ModuleInfo object that is emitted.
     */
    private class GetTaskCount implements ObservableTransformer<ModuleInfo, ModuleInfo> {
        @Override
        public ObservableSource<ModuleInfo> apply(Observable<ModuleInfo> upstream) {
            return upstream
                    .filter(moduleInfo -> moduleInfo != null && !TextUtils.isEmpty(moduleInfo.getTaskCountUrl()))
                    .flatMap(moduleInfo -> {
                        // Picks the separator for the token parameter. "a/b" becomes
                        // "a/b?accessToken=…" and "a/b?x=1" becomes "a/b?x=1&accessToken=…".
                        String url = moduleInfo.getTaskCountUrl().contains("?") ? "&" : "?";
                        url = moduleInfo.getTaskCountUrl() + url + "accessToken=" + MapSDK.getAccessToken();
                        return MapSDK.provideMapRestClient(getContext()).getFromUrl(url)
                                .filter(result -> {
                                    MLog.i("GetTaskCount:" + result);
                                    return result != null && result.isSuccess();
                                })
                                .map(result -> {
                                    JSONObject jsonObject = new JSONObject(result.getData().toString());
                                    // optInt returns 0 when "count" is missing or not a number, so
                                    // a malformed reply clears the badge instead of failing.
                                    int count = jsonObject.optInt("count");
                                    moduleInfo.setTaskCount(count);
                                    return moduleInfo;
                                });
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption event) {
        // An interrupted download makes the next load run fixState again, now or after resume.
        fixState = true;
        if (isResumed()) {
            handleAppData();
        } else {
            mShouldDoRefreshData = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.ModuleDeleteEvent e) {
        // On success the adapter keeps the new list as its baseline; on failure an automatic
        // refresh reloads the list from storage. The pending deletions are cleared either way.
        if (e.isSuccess()) {
            mAppGridAdapter.resetOldModules();
        } else {
            pullRefreshLayout.autoRefresh();
        }
        delModules.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppSortMode mode) {
        // A new sort mode rebuilds the list, the manage button and the listeners for that mode.
        afterViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(McLoginEvent e) {
        // After a successful login, only a visible fragment refreshes; its refresh listener
        // reloads widgets and both counters.
        if (e.isSuccess() && getUserVisibleHint()) {
            pullRefreshLayout.autoRefresh();
        }
    }

}
