/*
 * Keeps the header of the current section pinned over a grid list. While the manager is attached
 * to a RecyclerView it installs a PinnedHeader decoration. On every draw the decoration finds the
 * nearest header position at or above the first visible row, binds it into its own view holder,
 * measures and lays that view out to the list's width, and draws it over the rows, shifted up once
 * the next header row reaches it. The bound position is cached and is cleared whenever the adapter
 * reports a change or is replaced.
 */
package com.branoro.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A GridLayoutManager that pins the header of the section at the top of the list (the last
 * position before the first visible row for which the adapter's isStickyHeader is true). The
 * pinned header is a copy of the row drawn over the list; the next header pushes it out (PinnedHeader,
 * shared with StickyHeadersLinearLayoutManager).
 */
public class StickyHeadersGridLayoutManager<T extends RecyclerView.Adapter & StickyHeaders> extends GridLayoutManager {
    /**
     * One decoration per manager, reused across every attach and detach.
     */
    private final PinnedHeader pinnedHeader = new PinnedHeader();

    public StickyHeadersGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Removing the decoration first keeps a repeated attach from adding it twice.
        view.removeItemDecoration(pinnedHeader);
        view.addItemDecoration(pinnedHeader);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(pinnedHeader);
        // Unregisters the observer, so after detach the adapter no longer references the
        // decoration.
        pinnedHeader.observe(null);
        super.onDetachedFromWindow(view, recycler);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static class PinnedHeader extends RecyclerView.ItemDecoration {
        private RecyclerView.ViewHolder holder;
        // NO_POSITION forces the next headerView call to bind the holder again.
        private int boundPosition = RecyclerView.NO_POSITION;
        private RecyclerView.Adapter observedAdapter;
        // Every kind of change clears the cached binding, because positions may have shifted or
        // the header's own data may have changed.
        private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                boundPosition = RecyclerView.NO_POSITION;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        };

        void observe(RecyclerView.Adapter adapter) {
            // Unregistering and registering happen only when the adapter differs; passing the same
            // adapter on each frame costs nothing.
            if (adapter != observedAdapter) {
                if (observedAdapter != null) {
                    observedAdapter.unregisterAdapterDataObserver(observer);
                }
                if (adapter != null) {
                    adapter.registerAdapterDataObserver(observer);
                }
                observedAdapter = adapter;
                boundPosition = RecyclerView.NO_POSITION;
            }
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            // Called on each draw, so a swapped adapter is noticed without any hook in the layout
            // manager.
            observe(adapter);
            if (!(adapter instanceof StickyHeaders) || parent.getChildCount() == 0) {
                return;
            }
            StickyHeaders sticky = (StickyHeaders) adapter;
            View first = parent.getChildAt(0);
            int firstPosition = parent.getChildAdapterPosition(first);
            if (firstPosition == RecyclerView.NO_POSITION) {
                return;
            }
            int headerPosition = firstPosition;
            // Example: with the first visible position 7 and headers at 0 and 5, positions 7, 6
            // and 5 are checked and headerPosition ends at 5.
            while (headerPosition >= 0 && !sticky.isStickyHeader(headerPosition)) {
                headerPosition--;
            }
            // No section yet, or its header row is itself fully in view at the top.
            if (headerPosition < 0 || (headerPosition == firstPosition && first.getTop() >= 0)) {
                return;
            }
            View header = headerView(parent, adapter, headerPosition);
            int offset = 0;
            // The offset pushes the pinned header out: with a header 40px high and the next
            // header's top at 25, offset is -15 and the copy is drawn 15px above the top; with
            // that top at 60, or with no next header in view, offset stays 0.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position > headerPosition && sticky.isStickyHeader(position)) {
                    offset = Math.min(0, child.getTop() - header.getHeight());
                    break;
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), offset);
            // Only the pixels of the unattached view are drawn, so the copy takes no touches; they
            // reach the rows beneath it.
            header.draw(canvas);
            canvas.restore();
        }

        private View headerView(RecyclerView parent, RecyclerView.Adapter adapter, int position) {
            int type = adapter.getItemViewType(position);
            // A new view holder is created only when the header's view type changes, and the
            // ViewSetup hook runs once for each holder created.
            if (holder == null || holder.getItemViewType() != type) {
                holder = adapter.createViewHolder(parent, type);
                boundPosition = RecyclerView.NO_POSITION;
                if (adapter instanceof StickyHeaders.ViewSetup) {
                    ((StickyHeaders.ViewSetup) adapter).setupStickyHeaderView(holder.itemView);
                }
            }
            if (boundPosition != position) {
                adapter.bindViewHolder(holder, position);
                boundPosition = position;
            }
            View view = holder.itemView;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            // The width is exactly the list's width minus its horizontal padding; the height is
            // unspecified, so the header takes its natural height.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // The view is laid out at the origin by hand because it never has a parent that would
            // lay it out.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            return view;
        }
    }
}
