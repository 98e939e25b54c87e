package com.branoro.commonui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over a copy of the given items; subclasses make the rows.
 */
public abstract class McBaseAdapter<T> extends BaseAdapter {
    private final List<T> datas = new ArrayList<>();

    /** Replaces the items (null empties them); the caller notifies the view. */
    public void setData(Collection<T> data) {
        datas.clear();
        if (data != null) {
            datas.addAll(data);
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
