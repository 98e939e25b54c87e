package com.branoro.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Dividers of a grouped list, below each row whose holder is a GroupDivider: across the whole width
 * (FULL, the last row of a group) or from the holder's padding on (BEGIN, rows inside a group).
 * The rows get the item background (pressed state).
 */
public class GroupDividerItemDecoration extends RecyclerView.ItemDecoration {
    /** Where a row's divider starts. */
    public enum Type {
        FULL, BEGIN
    }

    /** A holder that says which divider its row gets, and the left padding of a BEGIN one. */
    public interface GroupDivider {
        Type getType();

        int getPadding();
    }

    private final Drawable divider;
    private final Drawable itemBackground;

    public GroupDividerItemDecoration(Drawable divider, Drawable itemBackground) {
        this.divider = divider;
        this.itemBackground = itemBackground;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildViewHolder(view) instanceof GroupDivider) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            if (itemBackground != null && view.getBackground() == null) {
                view.setBackground(itemBackground.getConstantState().newDrawable());
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            if (holder instanceof GroupDivider) {
                GroupDivider row = (GroupDivider) holder;
                int left = parent.getPaddingLeft() + (row.getType() == Type.BEGIN ? row.getPadding() : 0);
                divider.setBounds(left, child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + divider.getIntrinsicHeight());
                divider.draw(canvas);
            }
        }
    }
}
