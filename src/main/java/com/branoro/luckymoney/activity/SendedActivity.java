/*
 * Lists the user's sent red packets of the current year, ten per page, appending a page each time
 * the user pulls up at the list's end. pageIndex and isEnd carry the paging state between load()
 * calls: a successful answer advances the page and records whether more exist. Tapping a row opens
 * ShowActivity with that packet's rid.
 */
package com.branoro.luckymoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.adapter.ReceivedListAdapter;
import com.branoro.luckymoney.bean.LMBean;
import com.branoro.luckymoney.model.LMData;
import com.branoro.luckymoney.model.LMGetRedEnvelopeByReceivedIdInfo;
import com.branoro.luckymoney.rest.request.GetRedEnvelopeByReceivedIdRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.Calendar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 已发红包: the red packets the user sent this year, a page at a time (pull up for the next);
 * a row opens its detail (ShowActivity).
 */
public class SendedActivity extends BaseActivity {
    private ReceivedListAdapter adapter;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Next page to request, starting at 1; it advances only after a successful answer, so a failed
     * page is asked for again on the next pull.
     */
    private int pageIndex = 1;
    /**
     * Set from the server's hasNextPage; once true, a pull only closes the refresh indicator
     * without another request.
     */
    private boolean isEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_common_pulltorefresh_listview);
        getCustomActionBar().setTitle(R.string.lm_my_send_luckymoney);
        adapter = new ReceivedListAdapter(this);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        ListView list = pullToRefreshListView.getRefreshableView();
        list.setEmptyView(findViewById(R.id.empty_layout));
        list.setAdapter(adapter);
        // Only pulling up from the end is enabled, so there is no pull-down refresh of the first
        // page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isEnd) {
                    pullToRefreshListView.onRefreshComplete();
                } else {
                    load();
                }
            }
        });
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LMData lmData = (LMData) parent.getItemAtPosition(position);
                startActivity(new Intent(SendedActivity.this, ShowActivity.class).putExtra("rid", lmData.getRid()));
            }
        });
        // Loads the first page right away.
        load();
    }

    private void load() {
        GetRedEnvelopeByReceivedIdRequest request = new GetRedEnvelopeByReceivedIdRequest();
        request.setJid(application.getMcUser().getUid());
        // Only the current calendar year, by the device clock, is asked for.
        request.setYear(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        request.setPageIndex(String.valueOf(pageIndex));
        request.setPageSize("10");
        LMBean lmBean = LMBean.getInstance(this);
        lmBean.getRestClient().getRedEnvelopeBySendId(lmBean.createTreeMap(request))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<LMGetRedEnvelopeByReceivedIdInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(info -> {
                    // The refresh indicator is closed in both callbacks, or it would keep spinning
                    // after the request.
                    pullToRefreshListView.onRefreshComplete();
                    if (info.isSuccess()) {
                        isEnd = !info.getData().isHasNextPage();
                        pageIndex++;
                        // addData only appends, so the list has to be told to redraw here.
                        adapter.addData(info.getData().getList());
                        adapter.notifyDataSetChanged();
                    }
                }, e -> {
                    // A failure is only logged; pageIndex and isEnd stay as they were.
                    pullToRefreshListView.onRefreshComplete();
                    MLog.e(e);
                });
    }
}
