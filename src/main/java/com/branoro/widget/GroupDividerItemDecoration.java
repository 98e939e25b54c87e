package com.branoro.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Dividers of a grouped list: below each row whose holder is a Divided one, across the whole
 * width (FULL, the last row of a group) or from the row's text on (BEGIN, rows inside a group).
 * The rows get the item background (pressed state).
 */
public class GroupDividerItemDecoration extends RecyclerView.ItemDecoration {
    /** Where a row's divider starts. */
    public enum Type {
        FULL, BEGIN
    }

    /** A holder that says which divider its row gets. */
    public interface Divided {
        Type getDividerType();
    }

    private final Drawable divider;
    private final Drawable itemBackground;

    public GroupDividerItemDecoration(Drawable divider, Drawable itemBackground) {
        this.divider = divider;
        this.itemBackground = itemBackground;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if (holder instanceof Divided) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            if (itemBackground != null && view.getBackground() == null) {
                view.setBackground(itemBackground.getConstantState().newDrawable());
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int inset = (int) (72 * parent.getResources().getDisplayMetrics().density);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            if (!(holder instanceof Divided)) {
                continue;
            }
            int left = ((Divided) holder).getDividerType() == Type.BEGIN ? parent.getPaddingLeft() + inset : parent.getPaddingLeft();
            int top = child.getBottom();
            divider.setBounds(left, top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
