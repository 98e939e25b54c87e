package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * The label row above a part of the search results.
 */
public class SearchResultHolder extends RecyclerView.ViewHolder {
    public TextView label;

    public SearchResultHolder(View itemView) {
        super(itemView);
        label = (TextView) itemView;
    }
}
