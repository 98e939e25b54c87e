package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yonghui.zsyh.R;

/**
 * A message found by the search: the head of the chat, its name and the message (and its time).
 */
public class ChatRecordSearchHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public TextView name;
    public TextView content;
    public TextView remark;

    public ChatRecordSearchHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        name = itemView.findViewById(R.id.name);
        content = itemView.findViewById(R.id.content);
        remark = itemView.findViewById(R.id.remark);
    }
}
