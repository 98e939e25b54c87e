/*
 * Looks up a found service account row's icon, title and summary views once, when the holder is
 * created.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.widget.GroupDividerItemDecoration;
import com.yonghui.zsyh.R;

/**
 * A service account found by the search: icon, title and summary.
 */
public class ServiceSearchHolder extends RecyclerView.ViewHolder {
    public ImageView icon_iv;
    public TextView name_tv;
    public TextView summary_tv;
    /**
     * Starts as null; the constructor leaves it unset.
     */
    public GroupDividerItemDecoration.Type dividerType;

    public ServiceSearchHolder(View itemView) {
        super(itemView);
        icon_iv = itemView.findViewById(R.id.icon_iv);
        name_tv = itemView.findViewById(R.id.name_tv);
        summary_tv = itemView.findViewById(R.id.summary_tv);
    }
}
