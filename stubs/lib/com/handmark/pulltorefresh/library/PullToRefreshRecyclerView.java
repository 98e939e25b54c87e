/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshRecyclerView (not served by a
 * package registry): the pull-down wrapper of PullToRefreshBase around a RecyclerView, for the
 * app store list (AppStoreFragment).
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
        return new RecyclerView(context);
    }
}
