package com.branoro.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.branoro.activity.WaitDoMessageActivity;
import com.branoro.adapter.WaitDoMessageAdapter;
import com.branoro.waitdo.CallBack;
import com.branoro.waitdo.SpacesItemDecoration;
import com.branoro.waitdo.ToDoData;
import com.branoro.waitdo.ToDoVo;
import com.branoro.waitdo.WaitDoMessageBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yonghui.zsyh.R;

import java.util.ArrayList;
import java.util.List;

public class WaitDoMessageFragment extends McBaseFragment {
    @BindView(R.id.wait_do_recycler)
    RecyclerView mRecycleView;
    @BindView(R.id.mSmartRefreshlayout)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(com.branoro.R.id.empty_layout)
    LinearLayout noneDataLayout;

    WaitDoMessageAdapter adapter;
    /**
     * Page numbers start at 1. Load-more increments the page, while refresh and resume reset it to
     * 1.
     */
    int page = 1;

    /**
     * The adapter holds this same list, so it must be changed in place and never reassigned.
     */
    public List<ToDoVo> dataList = new ArrayList<ToDoVo>();
    private int type;
    /**
     * The type is stored in the arguments under "TYPE", so it is restored with the fragment and
     * read back in onCreate.
     */
    public static WaitDoMessageFragment newInstance(int type) {
        WaitDoMessageFragment fragment = new WaitDoMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("TYPE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wait_do_message, container, false);
        ButterKnife.bind(this, view);
        // Must run after bind, because initView uses the bound views.
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts at page 1 on every resume. Unless a load-more is running, the callback clears
        // the list first, so paging begins again from the first page.
        page = 1;
        initData(page);
    }

    private void initData(int page) {
       WaitDoMessageBean.getInstance().gainWaitDoMessageData(page, type, new CallBack<String >() {
            @Override
            public void callBack(String json) {
                // During load-more the new page is appended to the items already shown. A refresh
                // or a plain load clears the list first, so for example loading page 2 keeps page
                // 1's items.
                if(smartRefreshLayout.isLoading()) {
                    smartRefreshLayout.finishLoadMore();
                }else if(smartRefreshLayout.isRefreshing()) {
                    dataList.clear();
                    smartRefreshLayout.finishRefresh();
                }else {
                    dataList.clear();
                }

                // A blank body, or one with an errorPage key, goes to refreshListUI(null). That
                // turns off load-more and shows the empty layout if the list holds no items.
                if(TextUtils.isEmpty(json.trim())) {
                    refreshListUI(null);
                }else {
                    if(JSONObject.parseObject(json).containsKey("errorPage")) {
                        refreshListUI(null);
                        return;
                    }
                    ToDoData data = JSONObject.parseObject(json,ToDoData.class);
                    if(data != null) {
                        refreshListUI(data);
                    }
                }
            }
        });
    }
    private void initView() {
        mRecycleView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new WaitDoMessageAdapter(mContext, dataList);
        mRecycleView.setAdapter(adapter);
        SpacesItemDecoration decoration=new SpacesItemDecoration(10);//设置item间距
        mRecycleView.addItemDecoration(decoration);
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                initData(page);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh also asks the host to reload, so the host must be a
                // WaitDoMessageActivity.
                page = 1;
                initData(page);
                ((WaitDoMessageActivity)getActivity()).initData();
            }
        });
    }

    void refreshListUI(ToDoData data) {
        if(data != null && data.docs != null && data.docs.size() > 0){
            // A page with fewer than 7 items counts as the last page. For example, 5 items turn
            // load-more off, while 7 or more leave it on.
            if(data.docs.size() < 7) {
                smartRefreshLayout.setEnableLoadMore(false);
            }else {
                smartRefreshLayout.setEnableLoadMore(true);
            }
            dataList.addAll(data.docs);
        }else {
            smartRefreshLayout.setEnableLoadMore(false);
        }

        adapter.notifyDataSetChanged();
        // The empty layout depends on the whole list, not the latest page, so a failed load-more
        // keeps the earlier items visible.
        setNoneDataLayout(dataList.size() > 0 ? false : true);
    }
    void setNoneDataLayout(boolean isShow) {
            if(isShow) {
                noneDataLayout.setVisibility(View.VISIBLE);
            }else {
                noneDataLayout.setVisibility(View.GONE);
            }
    }
}
