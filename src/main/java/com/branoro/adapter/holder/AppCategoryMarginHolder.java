package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The blank margin row between categories of the favourites grid (view_favorite_list_margin).
 */
public class AppCategoryMarginHolder extends RecyclerView.ViewHolder {

    public AppCategoryMarginHolder(View itemView) {
        super(itemView);
    }
}
