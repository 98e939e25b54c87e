package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.widget.PercentProgressBar;
import com.yonghui.zsyh.R;

/**
 * One module cell of the favourites grid (view_favorite_list_item): icon, name, badge count,
 * delete mark (edit mode), update mark and download progress.
 */
public class AppModuleHolder extends RecyclerView.ViewHolder {
    public ImageView icon_iv;
    public TextView name_tv;
    public TextView num_tv;
    public ImageView del_iv;
    public ImageView update_iv;
    public PercentProgressBar progress_bar;

    public AppModuleHolder(View itemView) {
        super(itemView);
        icon_iv = itemView.findViewById(R.id.icon_iv);
        name_tv = itemView.findViewById(R.id.name_tv);
        num_tv = itemView.findViewById(R.id.num_tv);
        del_iv = itemView.findViewById(R.id.del_iv);
        update_iv = itemView.findViewById(R.id.update_iv);
        progress_bar = itemView.findViewById(R.id.progress_bar);
    }
}
