package com.branoro.schedule.widget.itemtouch;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Swipe-to-open rows: the callback's onChildDraw keeps the row open by the width of the actions
 * (Extension) instead of swiping it away, so the actions can be tapped.
 */
public class ItemTouchHelperExtension extends ItemTouchHelper {

    public ItemTouchHelperExtension(Callback callback) {
        super(callback);
    }

    public abstract static class Callback extends ItemTouchHelper.Callback {
        /** A row counts as swiped only when dragged past all of its width. */
        @Override
        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            return 1f;
        }
    }
}
