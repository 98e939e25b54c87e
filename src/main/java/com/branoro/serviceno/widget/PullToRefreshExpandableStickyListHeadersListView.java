package com.branoro.serviceno.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The service-account list's pull-to-refresh sticky-header list, as used in
 * activity_service_group. Behaves like the library view it extends.
 */
public class PullToRefreshExpandableStickyListHeadersListView
        extends com.handmark.pulltorefresh.library.PullToRefreshExpandableStickyListHeadersListView {

    public PullToRefreshExpandableStickyListHeadersListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
