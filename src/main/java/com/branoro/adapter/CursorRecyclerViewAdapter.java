package com.branoro.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over the rows of a cursor: position n binds row n.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Cursor cursor;

    public CursorRecyclerViewAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getItemCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (cursor.moveToPosition(position)) {
            onBindViewHolder(holder, cursor);
        }
    }

    /** Shows the new cursor and closes the old one. */
    public void changeCursor(Cursor newCursor) {
        changeCursor(newCursor, true);
    }

    /** Shows the new cursor; the old one is closed if asked (not when it is part of the new one). */
    public void changeCursor(Cursor newCursor, boolean closeOld) {
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        if (closeOld && old != null && old != newCursor) {
            old.close();
        }
    }
}
