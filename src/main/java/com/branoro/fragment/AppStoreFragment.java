/*
 * Shows the modules stored in the local module database, supports pull to refresh, and routes item
 * taps to the detail screen, a web guide, or opening, favoriting or updating a module. Data moves
 * in one direction. handleData queries ModuleDao on an IO thread, choosing the plain or the
 * per-category query from the app's current sort mode. refreshView then switches between the empty
 * layout and the RecyclerView on the main thread. The refresh, failure, deletion and
 * download-interruption events call handleData again, while progress events go straight to the
 * adapter. afterViews must run after ButterKnife.bind because it reads the bound refresh layout.
 */
package com.branoro.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.R;
import com.branoro.activity.ModuleDetailActivity;
import com.branoro.adapter.AppListAdapter;
import com.branoro.bean.AppBean;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.StickyHeadersLinearLayoutManager;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.type.AppSortMode;
import com.branoro.widget.GroupDividerItemDecoration;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppStoreFragment extends McBaseFragment implements AppListAdapter.OnItemClickListener {
    /**
     * newInstance writes this argument key and onViewCreated reads it, so create the fragment
     * through newInstance.
     */
    public static final String TYPE_ARG = "type";
    public static final int TYPE_CATEGORY = 1;
    /**
     * Display type taken from the arguments. TYPE_CATEGORY puts the adapter in category mode and
     * skips the top padding; any other value keeps the padding.
     */
    private int type;
    private AppListAdapter mAdapter;
    private ModuleDao moduleDao;
    private ModuleBean moduleBean;
    /**
     * Butter Knife does not bind this field; afterViews takes it from the pull-to-refresh wrapper
     * with getRefreshableView.
     */
    RecyclerView mRecyclerView;
    @BindView(com.yonghui.zsyh.R.id.pull_refresh_layout)
    PullToRefreshRecyclerView mRefreshLayout;
    @BindView(R.id.empty_layout)
    View emptyLayout;

    public AppStoreFragment() {
    }

    public static AppStoreFragment newInstance(int type) {
        AppStoreFragment fragment = new AppStoreFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE_ARG, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.yonghui.zsyh.R.layout.fragment_app_store, container, false);
        // Fills the @BindView fields from the inflated view, which afterViews depends on.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // type must be read before afterViews, because the adapter mode and the padding both
        // depend on it.
        type = getArguments().getInt(TYPE_ARG);
        afterViews();
    }

    void afterViews() {
        moduleDao = ModuleDao.getInstance(mContext);
        moduleBean = ModuleBean.getInstance(mContext);
        mRecyclerView = mRefreshLayout.getRefreshableView();
        mAdapter = new AppListAdapter(type == TYPE_CATEGORY);
        mAdapter.setOnItemClickListener(this);
        if (type != TYPE_CATEGORY) {
            mRecyclerView.setPadding(0, ScreenUtil.dip2px(getContext(), 5), 0, 0);
        }

        mRecyclerView.setLayoutManager(new StickyHeadersLinearLayoutManager<>(
                getContext()
        ));

        // With change animations off, item changes redraw in place instead of cross-fading.
        // Animators that are not a SimpleItemAnimator are left unchanged.
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        mRecyclerView.addItemDecoration(new GroupDividerItemDecoration(
                        ContextCompat.getDrawable(mContext, R.drawable.mc_recyclerview_divider),
                        ContextCompat.getDrawable(mContext, R.drawable.selector_list_item))
        );
        mRecyclerView.setAdapter(mAdapter);
        // A pull only asks moduleBean for widgets. The list itself is rebuilt by handleData when
        // one of the subscribed events arrives.
        mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                moduleBean.getWidgets();
            }
        });
        // Initial load from the database as soon as the view is set up.
        handleData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        handleData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        mAdapter.notifyItemProgress(event);
    }

    void handleData() {
        handleData(false);
    }

    /**
     * When reset is true, moduleBean.fixState runs first on the IO thread, so the query reads the
     * fixed state. The DownloadInterruption handler is the only caller that passes true.
     */
    void handleData(final boolean reset) {
        Observable.create(new ObservableOnSubscribe<List<ModuleInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ModuleInfo>> e) throws Exception {
                if (reset) {
                    moduleBean.fixState();
                }
                List<ModuleInfo> list;
                // Sort mode CATEGORY_NONE uses the plain effective-module query; every other mode
                // uses the per-category one.
                if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE) {
                    list = moduleDao.queryForEffective();
                } else {
                    list = moduleDao.queryForEffectiveByCategory();
                }
                e.onNext(list);
                e.onComplete();
            }
        })
                .subscribeOn(
                        Schedulers.io()
                )
                .observeOn(
                        AndroidSchedulers.mainThread()
                )
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<List<ModuleInfo>>() {
                    // Runs on the main thread because of observeOn. bindUntilEvent disposes the
                    // subscription at DESTROY_VIEW, so a slow query never reaches views that are
                    // gone.
                    @Override
                    public void accept(List<ModuleInfo> list) throws Exception {
                        refreshView(list);
                    }
                }, new Consumer<Throwable>() {
                    // Query errors are only logged, and the list keeps its previous content.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    private void refreshView(List<ModuleInfo> modules) {
        // If a result arrives while the bound refresh layout is null, nothing is shown or reset.
        if (mRefreshLayout == null) {
            return;
        }
        // Ends any pull-to-refresh animation, whether or not the list is empty.
        mRefreshLayout.onRefreshComplete();
        // null and empty are handled the same way: the empty layout replaces the list, and the
        // adapter keeps its previous modules.
        if (modules == null || modules.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.setModules(modules);
        }
    }

    @Override
    public void onItemClick(View view, final ModuleInfo module) {
        // The adapter reports which child view was tapped. The button opens the module. The name
        // opens the H5 guide if one is set, and otherwise opens the module. Any other id opens the
        // detail screen.
        switch (view.getId()) {
            default:
                ModuleDetailActivity.start(getContext(), module);
                break;
            case com.yonghui.zsyh.R.id.button:
                openModule(module);
                break;
            case com.yonghui.zsyh.R.id.app_name:
                if (!TextUtils.isEmpty(module.getH5GuideUrl())) {
                    WebHelper.intent(mActivity)
                            .from(From.WEB)
                            .url(module.getH5GuideUrl())
                            .userAgent(UserAgentType.AppStore)
                            .start();
                } else {
                    openModule(module);
                }
                break;
        }
    }

    /**
     * 弹起应用
     */
    private void openModule(final ModuleInfo module) {
        // A busy module is not opened; the tap only shows the installing toast.
        if (module.isBusy()) {
            ToastBean.getInstance().showToast(com.yonghui.zsyh.R.string.app_installing);
            return;
        }

        // A module that is not yet a favorite is added to favorites, either directly on Wi-Fi or
        // after the no-Wi-Fi confirmation. Nothing else happens on that tap.
        if (!module.isFavorite()) {
            showUpdateTipsDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    moduleBean.addFavorite(module);
                }
            });
            return;
        }

        // In state 3 and CATEGORY_NONE mode, the module opens only when ModuleUIHelper.filter
        // allows it. In CATEGORY_YES mode, the same tap removes it from favorites unless its
        // display type is 1.
        if (module.getState() == 3) {
            if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_NONE) {
                if (ModuleUIHelper.filter(mActivity, module)) {
                    ModuleUIHelper.openModule(mActivity, module);
                }
            } else if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_YES) {
                if (module.getDisplayType() != 1) {
                    ModuleBean.getInstance(getContext()).removeFavorite(module);
                }
            }
        } else {
            // In any other state, CATEGORY_YES mode removes the favorite (except for display type
            // 1) and stops. Other modes start an update behind the Wi-Fi check.
            if (AppBean.getInstance().getMode() == AppSortMode.CATEGORY_YES) {
                if (module.getDisplayType() != 1) {
                    ModuleBean.getInstance(getContext()).removeFavorite(module);
                }
                return;
            }
            showUpdateTipsDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    moduleBean.update(module);
                }
            });
        }
    }

    /**
     * On Wi-Fi the listener runs at once with a null dialog and 0, and both listeners in this
     * class ignore those values. Otherwise a confirmation dialog is shown: its positive button
     * runs the listener and its cancel button only dismisses it.
     */
    private void showUpdateTipsDialog(@NonNull DialogInterface.OnClickListener listener) {
        if (SystemUtil.isWifiConnected(getContext())) {
            listener.onClick(null, 0);
        } else {
            McDialogFragment dialogFragment = McDialogFragment.newInstance(
                    new AlertDialog.Builder(getContext())
                            .setTitle(com.yonghui.zsyh.R.string.dialog_alert_title)
                            .setMessage(com.yonghui.zsyh.R.string.no_wifi_download_tips)
                            .setNegativeButton(com.branoro.im.sdk.R.string.cancel, null)
                            .setPositiveButton(com.branoro.wrap.R.string.download, listener)
                            .create()
            );
            dialogFragment.show(getFragmentManager());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption event) {
        handleData(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.ModuleDeleteEvent event) {
        handleData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshModuleEvent event) {
        handleData();
    }
}
