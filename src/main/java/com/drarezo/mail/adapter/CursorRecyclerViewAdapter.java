package com.drarezo.mail.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/** A RecyclerView adapter over the rows of a cursor (column 0: the row id). */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Cursor mCursor;

    public CursorRecyclerViewAdapter(Cursor cursor) {
        mCursor = cursor;
    }

    /** The cursor moved to the row. */
    public Cursor getItem(int position) {
        mCursor.moveToPosition(position);
        return mCursor;
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getLong(0);
    }

    public abstract void onBindViewHolder(VH viewHolder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        onBindViewHolder(viewHolder, getItem(position));
    }

    /** Shows the new cursor's rows; the loader that gave the old one closes it. */
    public void swapCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }
}
