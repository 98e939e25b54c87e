package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yonghui.zsyh.R;

/**
 * A category header row of the favourites grid (view_favorite_list_category).
 */
public class AppCategoryHolder extends RecyclerView.ViewHolder {
    public TextView title;

    public AppCategoryHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
    }
}
