/*
 * Adapts the pull-to-refresh library's base view to wrap a RecyclerView, which the base class
 * obtains through createRefreshableView.
 */
package com.branoro.commonui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A pull-to-refresh wrapper around a RecyclerView (the chat list).
 */
public class PullToRefreshRecyclerView2 extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView2(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        // The inner list gets no attrs and no layout manager here, so a caller must set a layout
        // manager before it shows rows.
        return new RecyclerView(context);
    }
}
