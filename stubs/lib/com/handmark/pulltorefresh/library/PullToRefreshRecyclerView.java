/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshRecyclerView, a pull-to-refresh
 * wrapper around a RecyclerView that no package registry serves. Written from its callers
 * (ShareUserListActivity, AppStoreFragment). The wrapped view is the support library's RecyclerView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        // Built without attrs, so the wrapper's android:id stays with the wrapper alone.
        return new RecyclerView(context);
    }
}
