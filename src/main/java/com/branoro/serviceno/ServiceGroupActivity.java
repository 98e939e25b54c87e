/*
 * Shows the user's subscribed service accounts in a pull-to-refresh sticky-header list, with a
 * search box in the list header, a count in the footer and a letter sidebar for jumping. onCreate
 * binds views, registers on EventBus, wires the adapter callbacks and widgets, asks ServiceBean to
 * load, and separately reads the subscribed rows from ServiceDao. That local read runs on an io
 * thread, sorts by letter and hands the list to refreshView on the main thread, which fills the
 * adapter, footer, empty view and sidebar. ADD, DELETE and REFRESH subscription events rerun the
 * local read, and a disable event removes one entry in place.
 */
package com.branoro.serviceno;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.serviceno.adapter.ServiceGroupAdapter;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.event.ServiceDisableEvent;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.serviceno.event.SubscribeRefreshFailEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.widget.PullToRefreshExpandableStickyListHeadersListView;
import com.branoro.serviceno.widget.Sidebar;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/**
 * Activity 服务号列表页
 */

public class ServiceGroupActivity extends BaseActivity {

    /**
     * Holds the shown and filtered list; refreshView replaces its data, the search box filters it,
     * and the sidebar and footer read from it.
     */
    private ServiceGroupAdapter adapter;
    /**
     * The shared ServiceBean instance, used both to load services and to unsubscribe one.
     */
    private ServiceBean serviceBean;
    
    /**
     * ButterKnife fills these view and string fields in onCreate through
     * ServiceGroupActivity_ViewBinding, so they are not private and are null before bind runs.
     */
    @BindView(R.id.pullToRefreshListView) PullToRefreshExpandableStickyListHeadersListView pullToRefreshListView;//可刷新的列表
    @BindView(R.id.empty_layout) View empty_layout;
    @BindView(R.id.sidebar) Sidebar sidebar;
    @BindView(R.id.dialog_tv) TextView dialog_tv;
    @BindString(R.string.service_group_footer) String service_group_footer;
    @BindString(R.string.message_unsubscribe) String message_unsubscribe;
    @BindString(R.string.service_list) String service_list;
    
    /**
     * Created in afterViews; footer_tv shows the subscription count and headerView carries the
     * search box.
     */
    private LayoutInflater inflater;
    private EditText et_search;
    private View ll_search;
    private View headerView;
    private TextView footer_tv;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before bind, because binding looks the views up in the window's
        // decor view.
        setContentView(R.layout.activity_service_group);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        
        // init must run first, since afterViews uses the inflater and adapter it creates.
        init();
        afterViews();
    }
    
    private void init() {
        this.inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        this.adapter = new ServiceGroupAdapter();
        // Both callbacks ignore a null info; onDel only asks for confirmation and the adapter list
        // is not changed here, it changes when handleDataLocal reruns.
        this.adapter.setAction(new ServiceGroupAdapter.ServiceAction() {
            @Override
            public void onDel(final ServiceInfo info) {
                // 删除之前，弹出确认框
                if (null == info) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(info.getTitle() + message_unsubscribe);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After confirming, the unsubscribe goes through ServiceBean and the open
                        // swipe row is closed.
                        serviceBean.delSubscribe(info);
                        adapter.closeSwipe();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
            }
    
            @Override
            public void onClick(ServiceInfo info) {
                if (null == info) {
                    return;
                }
                // 跳转到会话页
                Intent intent = new Intent(ServiceGroupActivity.this, ServiceChatActivity.class);
                // The chat page receives the service's sid under the extra key "sid".
                intent.putExtra("sid", info.getSid());
                startActivity(intent);
            }
        });
        // Set after the callbacks are attached, which holds because they only read it once the
        // user acts on a row.
        this.serviceBean = ServiceBean.getInstance();
    }
    
    @SuppressWarnings("ConstantConditions")
    void afterViews() {
        getCustomActionBar().setTitle(service_list);
        getCustomActionBar().showBottomLine(true);
        
        // Inflated without a parent, so the layout params are set by hand: width -1 (match parent)
        // and a height of 40dp converted to pixels.
        headerView = inflater.inflate(R.layout.view_service_search, null);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, ScreenUtil.dip2px(this, 40));
        
        et_search = (EditText) headerView.findViewById(R.id.et_search);
        ll_search = headerView.findViewById(R.id.ll_search);
        
        headerView.setLayoutParams(layoutParams);
        // Tapping the header reveals the hidden search box, focuses it and forces the soft
        // keyboard up.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setVisibility(View.VISIBLE);
                et_search.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit filters the adapter, including clearing the text, which filters with
                // an empty key.
                filterServiceNo(s.toString());
            }
        });
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back while the box has focus hides and empties it, which also resets the filter,
                // and moves focus to ll_search. Returning true consumes the key, so the activity
                // is not closed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    et_search.setVisibility(View.GONE);
                    et_search.setText("");

                    ll_search.requestFocus();
                    return true;
                }
                return false;
            }
        });

        View footerView = inflater.inflate(R.layout.view_service_group_footer, null);
        footer_tv = (TextView) footerView.findViewById(R.id.footer_tv);

        // Header and footer are attached before the adapter is set.
        pullToRefreshListView.getRefreshableView().addHeaderView(headerView);
        pullToRefreshListView.getRefreshableView().addFooterView(footerView);
        pullToRefreshListView.getRefreshableView().setAdapter(adapter);
        // Pulling is allowed only from the top. A refresh closes the search and reloads through
        // ServiceBean. The spinner stops in refreshView or in the refresh-fail event.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableStickyListHeadersListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableStickyListHeadersListView> refreshView) {
                closeSearch();
                serviceBean.loadService();
            }
        });
        pullToRefreshListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a finger-driven scroll closes the search box and keyboard.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    closeSearch();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        // The sidebar shows the touched letter in dialog_tv.
        sidebar.setDialog(dialog_tv);
        sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {
            @Override
            public void onTouchingChanged(String s) {
                SystemUtil.hideSoftInput(ServiceGroupActivity.this);
                // Ends at the first index whose letter sorts at or after the touched one. With
                // letters A, A, B, C and "B" touched, position is 2; with no letter before it,
                // position stays 0.
                int position = 0;
                // Letters are normalised through StringUtil.getLetter and compared
                // case-sensitively with String.compareTo; the scan covers the whole list and
                // relies on the data already being sorted.
                for(int i = 0;i < adapter.getDatas().size();i++){
                    String letter = StringUtil.getLetter(adapter.getDatas().get(i).getLetter());
                    if(s.compareTo(letter) > 0){
                        position = i + 1;
                    }
                }
                pullToRefreshListView.getRefreshableView().setSelection(position);
            }
        });
        // The remote load is requested first, the local rows are shown at once, and the footer
        // shows the current count until refreshView updates it.
        handlerData();
        handleDataLocal();
        refreshFooter();
    }
    
    /**
     * Emptying the text also fires the TextWatcher, so the filter is reset as well as the box
     * hidden.
     */
    private void closeSearch() {
        SystemUtil.hideSoftInput(this);
        headerView.clearFocus();
        et_search.setVisibility(View.GONE);
        et_search.setText("");
    }
    
    private void filterServiceNo(String key) {
        adapter.filter(key);
    }
    
    /**
     * Reached from the "add" menu item.
     */
    private void toAddServiceNoPage() {
        Intent intent = new Intent(this, ServiceAddActivity.class);
        startActivity(intent);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 把菜单项添加到 ActionBar 中去。
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.service_add, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.add) {
            toAddServiceNoPage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Only starts the load in ServiceBean. The result reaches this screen through the events
     * handled below.
     */
    private void handlerData() {
        serviceBean.loadService();
    }
    
    /**
     * Can be called from the EventBus background thread, so closeSwipe is posted to the UI thread
     * instead of being called directly.
     */
    private void handleDataLocal() {
        // 展示等待dialog，关闭侧滑
        showLoading();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.closeSwipe();
            }
        });
        // 查询本地数据
        Observable.just("").observeOn(Schedulers.io()).compose(this.<String>bindToLifecycle())
                .map(new Function<String, List<ServiceInfo>>() {
            @Override
            public List<ServiceInfo> apply(String s) throws Exception {
                List<ServiceInfo> subed = new ServiceDao(ServiceGroupActivity.this).querySubed();
                // 按首字母排序
                Collections.sort(subed, new Comparator<ServiceInfo>() {
                    @Override
                    public int compare(ServiceInfo lhs, ServiceInfo rhs) {
                        // An entry with a null letter sorts before every lettered entry, as its
                        // "#" does in the sidebar.
                        if (null != lhs.getLetter() && null != rhs.getLetter()) {
                            return lhs.getLetter().compareToIgnoreCase(rhs.getLetter());
                        } else if (null == lhs.getLetter()) {
                            return null == rhs.getLetter() ? 0 : -1;
                        } else {
                            return 1;
                        }
                    }
                });
                return subed;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                hideLoading();
            }
        }).subscribe(new Consumer<List<ServiceInfo>>() {
            @Override
            public void accept(List<ServiceInfo> list) throws Exception {
                // 刷新ui
                refreshView(list);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failed query is only logged, and the adapter keeps its previous list.
                MLog.e(throwable);
            }
        });
    }
    
    /**
     * Observable.empty completes immediately, so the doOnTerminate action runs once on the main
     * thread unless the activity has already reached DESTROY.
     */
    private void refreshView(final Collection<ServiceInfo> lists) {
        Observable.empty().subscribeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        adapter.setData(lists);
                        adapter.notifyDataSetChanged();
                        pullToRefreshListView.onRefreshComplete();
                        refreshFooter();

                        // The empty layout is shown when the adapter count is zero or less.
                        if (adapter.getCount() <= 0) {
                            empty_layout.setVisibility(View.VISIBLE);
                        } else {
                            empty_layout.setVisibility(View.GONE);
                        }

                        // Collects distinct letters in list order, so sorted data yields sorted
                        // letters: A, A, B gives [A, B].
                        List<String> letters = new ArrayList<>();
                        for(ServiceInfo item:adapter.getDatas()) {
                            String letter = StringUtil.getLetter(item.getLetter());
                            if(!letters.contains(letter)){
                                letters.add(letter);
                            }
                        }
                        // The sidebar is 30dp wide and 20dp tall per letter, so two letters make
                        // it 40dp tall, placed at the right edge and centred vertically.
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtil.dip2px(getBaseContext(),30), ScreenUtil.dip2px(getBaseContext(),20) * letters.size());
                        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                        sidebar.setLayoutParams(lp);
                        sidebar.setLetter(letters.toArray(new String[0]));
                    }
                }).subscribe();
    }
    
    private void refreshFooter() {
        // The adapter's current count is substituted into the footer format string.
        footer_tv.setText(String.format(service_group_footer, adapter.getCount()));
    }
    
    /**
     * 收听关系变化事件
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ServiceSubscribeChangeEvent event) {
        // Runs on an EventBus background thread. ADD, DELETE and REFRESH each reread the local
        // rows, and any other action is ignored.
        switch (event.getAction()) {
            case ADD:
            case DELETE:
            case REFRESH:
                handleDataLocal();
                break;
        }
    }
    
    /**
     * 获取收听关系列表失败
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubscribeRefreshFailEvent event) {
        // A failed subscription fetch ends both the loading indicator and the pull-refresh state.
        hideLoading();
        pullToRefreshListView.onRefreshComplete();
    }
    
    /**
     * 服务号失效事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceDisableEvent event) {
        // 找到服务号，直接从数据中移除
        List<ServiceInfo> serviceInfos = adapter.getDatas();
        // Finds the first entry with the disabled service's sid. removeIndex stays -1 when none
        // matches, and that value goes to removeData unchanged.
        int len = serviceInfos.size();
        int removeIndex = -1;
        int sno = event.getServiceInfo().getSid();
        for (int i = 0; i < len; i++) {
            ServiceInfo info = serviceInfos.get(i);
            if (sno == info.getSid()) {
                removeIndex = i;
                break;
            }
        }
        
        adapter.removeData(removeIndex);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onDestroy() {
        // Unregistered here to balance the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen is paused.
        SystemUtil.hideSoftInput(this);
    }
}
