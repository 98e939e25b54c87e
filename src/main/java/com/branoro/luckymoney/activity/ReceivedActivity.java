/*
 * Shows the signed-in user's received red-envelope records for a chosen year: a header with the
 * year, avatar, name and totals sits above a paged list that grows on pull-up. afterViews wires
 * the header, list and listeners, then calls getRedEnvelopeStatisticalByReceivedId. Its reply
 * triggers handleData(true), which reloads page one, and refreshView fills the header totals. Each
 * request first builds a parameter map on an io thread with lmBean.createTreeMap, then calls the
 * rest client and handles the reply on the main thread. pageIndex, isEnd, isLoading and loadSeq
 * are shared by handleData, its reply callbacks and the pull-up listener.
 */
package com.branoro.luckymoney.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.model.UserInfo;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.commonui.util.StatusBarUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.adapter.ReceivedListAdapter;
import com.branoro.luckymoney.bean.LMBean;
import com.branoro.luckymoney.model.LMData;
import com.branoro.luckymoney.model.LMGetRedEnvelopeByReceivedIdInfo;
import com.branoro.luckymoney.model.LMGetStatisticalByReceivedIdInfo;
import com.branoro.luckymoney.rest.request.GetRedEnvelopeByReceivedIdRequest;
import com.branoro.luckymoney.rest.request.StatisticalByReceivedIdRequest;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 已收到福利界面
 */
public class ReceivedActivity extends BaseActivity {
    private static String TAG = ReceivedActivity.class.getSimpleName();
    /**
     * pageIndex is the 1-based page the next handleData call asks for, and pageSize sets each page
     * to 10 rows; the constructor sets both.
     */
    int pageIndex, pageSize;
    /**
     * isEnd blocks further pull-up loads once a reply reports no next page, isLoading blocks a
     * second load while one is running, and loadMore holds the last reply's next-page flag.
     */
    boolean isEnd, isLoading, loadMore;
    /**
     * loadSeq identifies the latest page request; replies to older requests are dropped.
     */
    int loadSeq;
    LayoutInflater inflate;
    ReceivedListAdapter adapter;
    LMBean lmBean;
    CommonApplication application;

    @BindString(R.string.lm_received_luckymoney)
    String lm_received_luckymoney;
    @BindString(R.string.lm_spread_year)
    String lm_spread_year;
    @BindView(R.id.empty_layout)
    View empty_layout;
    @BindView(R.id.pullToRefreshListView)
    PullToRefreshListView pullToRefreshListView;
    ListView lm_received_list;

    TextView lm_received_year;
    TextView lm_received_name, lm_received_money_sum, lm_received_luckymoney_number, lm_received_bestlucky_number;

    /**
     * curYear holds the two years offered in the picker, and curYearStr is the year sent with
     * every request.
     */
    String[] curYear;
    String curYearStr;

    public ReceivedActivity() {
        pageIndex = 1;
        pageSize = 10;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_common_pulltorefresh_listview);
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.lm_redee), 0);
        inflate = LayoutInflater.from(this);
        // The cast requires the app's Application to be a CommonApplication, which supplies user
        // info, avatar loading and image pause/resume here.
        application = (CommonApplication) getApplicationContext();
        lmBean = LMBean.getInstance(this);
        // Runs after ButterKnife.bind because it uses the bound views and strings.
        afterViews();
    }

    public void afterViews() {
        getCustomActionBar().setTitle(lm_received_luckymoney);

        final int year = Calendar.getInstance().get(Calendar.YEAR);
        // Index 0 is the previous year and index 1 the current one, so the screen opens on the
        // current year and the dialog's item position indexes straight into this array.
        curYear = new String[]{String.valueOf(year - 1), String.valueOf(year)};
        curYearStr = curYear[1];

        //列表
        lm_received_list = pullToRefreshListView.getRefreshableView();
        View headerView = inflate.inflate(R.layout.view_lm_received_head, null);
        lm_received_year = (TextView) headerView.findViewById(R.id.lm_received_year);
        lm_received_year.setText(curYearStr);
        lm_received_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoading();
                AlertDialog.Builder spreadDialog = new AlertDialog.Builder(activity);
                spreadDialog.setTitle(R.string.lm_select_year);
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int position) {
                        // Picking the year already shown does nothing. A different year updates
                        // the label and refetches the totals, and their reply then reloads the
                        // list from page one.
                        if (!curYearStr.equals(curYear[position])) {
                            lm_received_year.setText(String.format(lm_spread_year, curYear[position]));
                            curYearStr = curYear[position];
                            getRedEnvelopeStatisticalByReceivedId();
                        }

                    }
                };
                spreadDialog.setItems(curYear, dialogListener);
                spreadDialog.create().show();
            }
        });

        // getMcUser must not be null here, because its uid drives the avatar, the name label and
        // both requests.
        UserInfo userInfo = application.getMcUser();
        lm_received_name = (TextView) headerView.findViewById(R.id.lm_received_name);
        lm_received_money_sum = (TextView) headerView.findViewById(R.id.lm_received_money_sum);
        lm_received_luckymoney_number = (TextView) headerView.findViewById(R.id.lm_received_luckymoney_number);
        lm_received_bestlucky_number = (TextView) headerView.findViewById(R.id.lm_received_bestlucky_number);

        application.loadHeadImage((ImageView) headerView.findViewById(R.id.lm_received_who), userInfo.getUid(), "");
        lm_received_name.setText(application.getNickName(userInfo.getUid()) + "共收到");

        adapter = new ReceivedListAdapter(this);
        lm_received_list.addHeaderView(headerView);
        lm_received_list.setAdapter(adapter);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The negative top margin (2dp) and the negative top padding (2px) pull the list up
        // slightly.
        params.setMargins(0, -ScreenUtil.dip2px(this, 2), 0, 0);
        pullToRefreshListView.setLayoutParams(params);
        pullToRefreshListView.setBackgroundResource(R.color.white);
        // Only pulling up from the end is enabled, so onPullDownToRefresh is left empty; reloads
        // come from the year picker instead.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshListView.setPadding(0,-2,0,0);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // While a load runs or the last page has been reached, the gesture is closed at
                // once with onRefreshComplete so the spinner does not stay visible.
                if (!isEnd && !isLoading) {
                    handleData(false);
                } else {
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        });
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition counts the header row, which yields null, so the null check
                // keeps header taps from opening ShowActivity; other rows are LMData records whose
                // rid is passed on.
                LMData lmData = (LMData) parent.getItemAtPosition(position);
                if (lmData != null) {
                    Intent intent = new Intent(ReceivedActivity.this, ShowActivity.class);
                    intent.putExtra("rid", lmData.getRid());
                    startActivity(intent);
                }
            }
        });
        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 静止或手指拖动时恢复图片加载，惯性滑动时暂停
                    case SCROLL_STATE_IDLE:
                    case SCROLL_STATE_TOUCH_SCROLL:
                        application.glideResume();
                        break;
                    default:
                        application.glidePause();
                        break;
                }
            }
        });
        // Initial load: totals first, then the list once their reply arrives.
        getRedEnvelopeStatisticalByReceivedId();
    }

    /**
     * Requests one page for curYearStr. With reload true it restarts at page 1 and empties the
     * adapter; with false it appends the next page. Example: if page 1 returns hasNextPage true,
     * pageIndex becomes 2 and the next pull-up asks for page 2. If that reply says false, isEnd
     * turns true and later pull-ups only close the spinner.
     */
    void handleData(final boolean reload) {
        isLoading = true;
        // Each call takes a new sequence number. A reply whose seq no longer equals loadSeq
        // belongs to a superseded request, for example one made before a year change, so it is
        // dropped and cannot add rows for the wrong year.
        final int seq = ++loadSeq;
        if (reload) {
            pageIndex = 1;
            // Clearing before the request leaves the list empty while the new page loads.
            adapter.clearData();
        }
        final GetRedEnvelopeByReceivedIdRequest request = new GetRedEnvelopeByReceivedIdRequest();
        request.setJid(application.getMcUser().getUid());
        request.setYear(curYearStr);
        request.setPageIndex(String.valueOf(pageIndex));
        request.setPageSize(String.valueOf(pageSize));
        // createTreeMap runs on an io thread, and the REST call starts only after the map is back
        // on the main thread.
        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return lmBean.createTreeMap(request);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> map) throws Exception {
                lmBean.getRestClient()
                        .getRedEnvelopeByReceivedId(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<LMGetRedEnvelopeByReceivedIdInfo>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(LMGetRedEnvelopeByReceivedIdInfo lmGetRedEnvelopeByReceivedIdInfo) {
                                if (seq != loadSeq) {
                                    return;
                                }
                                // Hides the indicator that getRedEnvelopeStatisticalByReceivedId
                                // showed.
                                hideLoading();
                                if (lmGetRedEnvelopeByReceivedIdInfo != null && lmGetRedEnvelopeByReceivedIdInfo.isSuccess()) {
                                    // A successful reply must carry data. Its hasNextPage flag
                                    // decides both whether pageIndex advances and whether further
                                    // pull-ups are allowed.
                                    loadMore = lmGetRedEnvelopeByReceivedIdInfo.getData().isHasNextPage();
                                    if (loadMore) {
                                        pageIndex++;
                                    }
                                    isEnd = !loadMore;
                                    // An unsuccessful or null response leaves the list, pageIndex
                                    // and isEnd untouched.
                                    refreshList(lmGetRedEnvelopeByReceivedIdInfo.getData().getList());
                                } else {
                                    // Releasing isLoading without moving pageIndex lets the next
                                    // pull-up retry the same page.
                                    isLoading = false;
                                    pullToRefreshListView.onRefreshComplete();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (seq != loadSeq) {
                                    return;
                                }
                                hideLoading();
                                Log.e("MLog", String.valueOf(e.getMessage()));
                                // As on an unsuccessful reply, the page is not advanced, so a
                                // later pull-up retries it.
                                isLoading = false;
                                pullToRefreshListView.onRefreshComplete();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });
    }

    /**
     * Appends rather than replaces, so a reload relies on handleData having cleared the adapter
     * first; it also releases isLoading and closes the pull-up spinner.
     */
    void refreshList(List<LMData> listLMData) {
        isLoading = false;
        adapter.addData(listLMData);
        adapter.notifyDataSetChanged();
        pullToRefreshListView.onRefreshComplete();
    }

    /**
     * Shows the loading indicator and fetches the yearly totals. The indicator is hidden later by
     * the list request's reply or by this request's error path.
     */
    void getRedEnvelopeStatisticalByReceivedId() {
        showLoading();
        final StatisticalByReceivedIdRequest request = new StatisticalByReceivedIdRequest();
        request.setJid(application.getMcUser().getUid());
        request.setYear(curYearStr);
        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return lmBean.createTreeMap(request);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> map) throws Exception {
                lmBean.getRestClient().getRedEnvelopeStatisticalByReceivedId(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<LMGetStatisticalByReceivedIdInfo>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(LMGetStatisticalByReceivedIdInfo lmGetStatisticalByReceivedIdInfo) {
                                // Any reply, successful or not, reloads the list from page 1
                                // before the header is updated; a failed reply shows zero totals.
                                handleData(true);
                                if (lmGetStatisticalByReceivedIdInfo != null && lmGetStatisticalByReceivedIdInfo.isSuccess()) {
                                    refreshView(lmGetStatisticalByReceivedIdInfo.getData());
                                } else {
                                    refreshView(null);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On error only the loading indicator is hidden; neither the
                                // totals nor the list are requested again.
                                Log.e("MLog", String.valueOf(e.getMessage()));
                                hideLoading();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });
    }

    void refreshView(LMGetStatisticalByReceivedIdInfo.Data data) {
        // Null data, as passed after a failed reply, resets all three totals to zero. The amount
        // goes through StringUtil.formatDecimal in both branches.
        if (data != null) {
            lm_received_luckymoney_number.setText(String.valueOf(data.getQuantity()));
            lm_received_bestlucky_number.setText(String.valueOf(data.getBestLuckQuantity()));
            lm_received_money_sum.setText(StringUtil.formatDecimal(data.getTotalAmount()));
        } else {
            lm_received_luckymoney_number.setText(String.valueOf(0));
            lm_received_bestlucky_number.setText(String.valueOf(0));
            lm_received_money_sum.setText(StringUtil.formatDecimal(0.0));
        }
        pullToRefreshListView.onRefreshComplete();
    }
}
