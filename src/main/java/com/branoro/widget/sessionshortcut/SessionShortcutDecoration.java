/*
 * Reserves space below each row except the adapter's last and paints a solid bar in that space.
 * getItemOffsets and onDraw must agree on both the height and which row counts as last.
 */
package com.branoro.widget.sessionshortcut;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Thin dividers between the rows of the "+" menu (none after the last row).
 */
public class SessionShortcutDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;

    public SessionShortcutDecoration(Activity activity) {
        paint.setColor(0xFF5E636A);
        // Half a density unit, rounded and never below 1 px: density 3 gives 2 px (round of 1.5),
        // and density 1 gives 1 px.
        height = Math.max(1, Math.round(activity.getResources().getDisplayMetrics().density / 2));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        boolean last = position == state.getItemCount() - 1;
        outRect.set(0, 0, 0, last ? 0 : height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The last row is judged against the total item count, not the visible children, so an
            // on-screen row gets a line unless it is the adapter's final item.
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
        }
    }
}
