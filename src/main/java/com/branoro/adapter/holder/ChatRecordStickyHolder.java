/*
 * Looks up the month header's title view once, when the holder is created, so that binding only
 * has to set its text.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yonghui.zsyh.R;

/**
 * A month's header row in the chat history.
 */
public class ChatRecordStickyHolder extends RecyclerView.ViewHolder {
    public TextView title;

    public ChatRecordStickyHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
    }
}
