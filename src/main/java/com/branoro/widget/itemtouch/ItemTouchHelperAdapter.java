package com.branoro.widget.itemtouch;

/**
 * An adapter whose rows can be dragged (onItemMove) and swiped away (onItemDismiss) through
 * SimpleItemTouchHelperCallback.
 */
public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
