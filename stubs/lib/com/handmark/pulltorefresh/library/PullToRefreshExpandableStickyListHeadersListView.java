/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshExpandableStickyListHeadersListView,
 * a pull-to-refresh wrapper that no package registry serves. Written from its callers
 * (ContactGroupFragment). The wrapped view comes from the served stickylistheaders library.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

public class PullToRefreshExpandableStickyListHeadersListView extends PullToRefreshBase<ExpandableStickyListHeadersListView> {

    public PullToRefreshExpandableStickyListHeadersListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableStickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs) {
        // Built without attrs, so the wrapper's android:id stays with the wrapper alone.
        return new ExpandableStickyListHeadersListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !getRefreshableView().getWrappedList().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().getWrappedList().canScrollVertically(1);
    }
}
