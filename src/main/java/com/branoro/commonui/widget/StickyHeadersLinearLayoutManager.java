package com.branoro.commonui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager that pins the header of the section at the top of the list, as
 * StickyHeadersGridLayoutManager does for grids.
 */
public class StickyHeadersLinearLayoutManager<T extends RecyclerView.Adapter & StickyHeaders> extends LinearLayoutManager {
    private final StickyHeadersGridLayoutManager.PinnedHeader pinnedHeader = new StickyHeadersGridLayoutManager.PinnedHeader();

    public StickyHeadersLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.removeItemDecoration(pinnedHeader);
        view.addItemDecoration(pinnedHeader);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(pinnedHeader);
        pinnedHeader.observe(null);
        super.onDetachedFromWindow(view, recycler);
    }
}
