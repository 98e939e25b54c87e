package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yonghui.zsyh.R;

/**
 * A category header row of the app store (view_adapter_app_list_sticky_header).
 */
public class AppListStickyHolder extends RecyclerView.ViewHolder {
    public TextView title;

    public AppListStickyHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
    }
}
