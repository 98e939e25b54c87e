/*
 * Assigns WaitDoMessageFragment's recycler, refresh layout and empty layout from the inflated root
 * by id, and nulls them on unbind, following the ButterKnife Unbinder contract.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yonghui.zsyh.R;

public class WaitDoMessageFragment_ViewBinding implements Unbinder {
    private WaitDoMessageFragment target;

    @UiThread
    public WaitDoMessageFragment_ViewBinding(WaitDoMessageFragment target, View source) {
        this.target = target;

        target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.wait_do_recycler, "field 'mRecycleView'", RecyclerView.class);
        target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSmartRefreshlayout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
        // Uses the id from com.branoro.R and requires a LinearLayout. A missing view, or a view of
        // another type at that id, makes binding throw.
        target.noneDataLayout = Utils.findRequiredViewAsType(source, com.branoro.R.id.empty_layout, "field 'noneDataLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WaitDoMessageFragment target = this.target;
        // Unbinding twice throws, because the target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecycleView = null;
        target.smartRefreshLayout = null;
        target.noneDataLayout = null;
    }
}
