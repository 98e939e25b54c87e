package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.yonghui.zsyh.R;

/**
 * An image of the chat history, with the check box shown while selecting.
 */
public class ChatRecordImageHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public CheckBox checkbox;

    public ChatRecordImageHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        checkbox = itemView.findViewById(R.id.checkbox);
    }
}
