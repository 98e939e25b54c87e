/*
 * Always reports exactly one item and wraps the same given view for it, laid out by the supplied
 * LayoutHelper. Binding does nothing, since the caller prepares the view.
 */
package com.drarezo.mail.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

/** A section of a vlayout list holding one given view (the folder picker's section headers). */
public class VLSingleViewAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {
    private final View view;
    private final LayoutHelper layoutHelper;
    /**
     * Only stored; nothing in this adapter reads it.
     */
    private int sortKey;

    public VLSingleViewAdapter(View view, LayoutHelper layoutHelper) {
        this.view = view;
        this.layoutHelper = layoutHelper;
    }

    /** The section's place among the list's sections. */
    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every call wraps the same view object, which works only while the section has its single
        // row.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
