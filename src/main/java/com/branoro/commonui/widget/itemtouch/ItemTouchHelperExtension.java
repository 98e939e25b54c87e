package com.branoro.commonui.widget.itemtouch;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Swipes a list's rows open to show the actions behind them (the callback draws the row where the
 * swipe leaves it); a row that the list rebinds or releases is drawn closed again.
 */
public class ItemTouchHelperExtension extends ItemTouchHelper {

    public ItemTouchHelperExtension(Callback callback) {
        super(callback);
    }

    public abstract static class Callback extends ItemTouchHelper.Callback {
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            onChildDraw(null, recyclerView, viewHolder, 0, 0, ACTION_STATE_IDLE, false);
        }
    }
}
