package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.widget.ProgressButton;
import com.yonghui.zsyh.R;

/**
 * A file of the chat history: its icon, name, size, date and sender, the transfer button, and the check box shown
 * while editing.
 */
public class ChatRecordFileHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public ImageView icon;
    public TextView size;
    public TextView description;
    public ProgressButton button;
    public CheckBox checkbox;
    public View bottomWrapper;

    public ChatRecordFileHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.name);
        icon = itemView.findViewById(R.id.icon);
        size = itemView.findViewById(R.id.size);
        description = itemView.findViewById(R.id.description);
        button = itemView.findViewById(R.id.button);
        checkbox = itemView.findViewById(R.id.checkbox);
        bottomWrapper = itemView.findViewById(R.id.bottom_wrapper);
    }
}
