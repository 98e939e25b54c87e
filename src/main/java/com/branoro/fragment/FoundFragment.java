/*
 * Shows the found tab's title bar and switches between the app list and an empty view.
 * refreshEmpty chooses which of the two shows. It runs when the view is created, when the tab
 * becomes visible and when a RefreshFoundCountEvent arrives; the last two first check that the
 * view exists. showTips carries the AspectTips annotation and is what HomeFragment calls when this
 * tab is selected.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.event.RefreshFoundCountEvent;
import com.drarezo.aop.AspectTips;
import com.drarezo.aop.IShowTipsAop;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The found tab: title bar and the list of found apps, with the empty view while it has none.
 * setUserVisibleHint is a join point (AOPPoint.ON_FOUND_VISIBLE).
 */
public class FoundFragment extends McBaseFragment implements IShowTipsAop {
    /**
     * Bound by ButterKnife.bind in onCreateView, so these fields stay null until the view exists.
     */
    @BindView(R.id.mc_common_title)
    TextView mc_common_title;
    @BindView(R.id.mc_common_title_left)
    TextView mc_common_title_left;
    @BindView(R.id.mc_common_title_right_ibtn)
    ImageButton mc_common_title_right_ibtn;
    @BindView(R.id.found_app_list)
    RecyclerView found_app_list;
    /**
     * This id comes from com.branoro.R rather than the app's R class.
     */
    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_found, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mc_common_title.setText(R.string.home_tab_found);
        mc_common_title_left.setVisibility(View.GONE);
        mc_common_title_right_ibtn.setVisibility(View.GONE);
        found_app_list.setLayoutManager(new LinearLayoutManager(mContext));
        refreshEmpty();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before the view is created, while found_app_list is still
        // null.
        if (isVisibleToUser && found_app_list != null) {
            refreshEmpty();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshFoundCountEvent event) {
        // The event can be delivered while no view exists, so the list is checked for null first.
        if (found_app_list != null) {
            refreshEmpty();
        }
    }

    private void refreshEmpty() {
        RecyclerView.Adapter adapter = found_app_list.getAdapter();
        // A list with no adapter counts the same as one with zero items.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        // The two views are always set to opposite visibility, so exactly one of them shows.
        empty_layout.setVisibility(empty ? View.VISIBLE : View.GONE);
        found_app_list.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    // Body is supplied by the tips aspect
    @Override
    @AspectTips
    public void showTips(boolean rightNow) {

    }
}
