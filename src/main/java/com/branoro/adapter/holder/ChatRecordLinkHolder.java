package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A link of the chat history (ChatRecordLinkAdapter binds nothing in it).
 */
public class ChatRecordLinkHolder extends RecyclerView.ViewHolder {

    public ChatRecordLinkHolder(View itemView) {
        super(itemView);
    }
}
