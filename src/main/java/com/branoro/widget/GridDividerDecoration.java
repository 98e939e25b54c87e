/*
 * Reserves room for and paints the grid lines of a RecyclerView whose items fill spanCount columns
 * in adapter order. getItemOffsets and onDraw use the same last-column test, so the space reserved
 * right of and below each cell matches the strokes painted there.
 */
package com.branoro.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid lines for a grid of spanCount columns: the divider drawable is drawn along the right and
 * bottom edge of every cell, except the right edge of the last column.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final Drawable divider;
    private final int size;

    public GridDividerDecoration(int spanCount, Drawable divider) {
        this.spanCount = spanCount;
        this.divider = divider;
        int intrinsic = divider == null ? -1 : Math.max(divider.getIntrinsicHeight(), divider.getIntrinsicWidth());
        // Uses the larger intrinsic side; a null divider or one without intrinsic size (-1) still
        // reserves 1 px.
        this.size = intrinsic > 0 ? intrinsic : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Example with spanCount 3: positions 2, 5 and 8 have (position + 1) % 3 == 0 and get no
        // right gap. NO_POSITION (-1), for a view being removed, counts as not last.
        boolean lastColumn = position >= 0 && (position + 1) % spanCount == 0;
        outRect.set(0, 0, lastColumn ? 0 : size, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin;
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            int position = parent.getChildAdapterPosition(child);
            boolean lastColumn = position >= 0 && (position + 1) % spanCount == 0;
            // The bottom line runs size past the right edge, filling the corner where it meets the
            // vertical line.
            divider.setBounds(left, bottom, lastColumn ? right : right + size, bottom + size);
            divider.draw(c);
            if (!lastColumn) {
                divider.setBounds(right, top, right + size, bottom);
                divider.draw(c);
            }
        }
    }
}
