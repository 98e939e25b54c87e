/*
 * Wraps a keyword row's view as it is and looks up none of its child views.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One keyword searched before.
 */
public class SearchHistoryHolder extends RecyclerView.ViewHolder {

    public SearchHistoryHolder(View itemView) {
        super(itemView);
    }
}
