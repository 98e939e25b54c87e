/*
 * Keeps a replaceable list behind a BaseAdapter; subclasses supply only getView, and row ids are
 * simply positions.
 */
package com.branoro.schedule.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of T.
 */
public abstract class MdBaseAdapter<T> extends BaseAdapter {
    private List<T> data = new ArrayList<>();

    public void setData(List<T> data) {
        // null is turned into an empty list so getCount and getItem never meet null; no change
        // notification is sent, so callers must call notifyDataSetChanged.
        this.data = data != null ? data : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
