package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.widget.ProgressButton;
import com.branoro.widget.GroupDividerItemDecoration;
import com.yonghui.zsyh.R;

/**
 * One module row of the app store (view_adapter_app_list): number, icon, name, size and the
 * open / add / update button; mType is its divider.
 */
public class AppListHolder extends RecyclerView.ViewHolder implements GroupDividerItemDecoration.GroupDivider {
    public TextView number;
    public ImageView icon;
    public TextView appname;
    public TextView appsize;
    public ProgressButton button;
    public GroupDividerItemDecoration.Type mType = GroupDividerItemDecoration.Type.BEGIN;

    public AppListHolder(View itemView) {
        super(itemView);
        number = itemView.findViewById(R.id.number);
        icon = itemView.findViewById(R.id.icon);
        appname = itemView.findViewById(R.id.app_name);
        appsize = itemView.findViewById(R.id.app_size);
        button = itemView.findViewById(R.id.button);
    }

    @Override
    public GroupDividerItemDecoration.Type getType() {
        return mType;
    }

    /** Rows inside a group start their divider at the text, right of the number and icon. */
    @Override
    public int getPadding() {
        return (int) (72 * itemView.getResources().getDisplayMetrics().density);
    }
}
