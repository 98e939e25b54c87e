/*
 * Supplies the link tab's rows from the inherited itemList, using the shared sticky header layout
 * for headers and a link layout for the rest.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.branoro.adapter.holder.ChatRecordLinkHolder;
import com.branoro.adapter.holder.ChatRecordStickyHolder;
import com.yonghui.zsyh.R;

public class ChatRecordLinkAdapter extends ChatRecordStickyAdapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 selects the header holder; every other type gets a link holder.
        if (viewType == 1) {
            return new ChatRecordStickyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_chat_record_sticky_header, parent, false));
        }
        return new ChatRecordLinkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_chat_record_link, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Wrapper item = itemList.get(position);
        // Headers show the string form of their wrapped object.
        if (holder instanceof ChatRecordStickyHolder) {
            ((ChatRecordStickyHolder) holder).title.setText(item.obj.toString());
        } else {
            Object obj = item.obj;
            ChatRecordLinkHolder linkHolder = (ChatRecordLinkHolder) holder;
        }

    }
}
