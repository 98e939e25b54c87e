/*
 * Adapts chat-record search results for a RecyclerView. Position 0 is a header showing the total
 * and the keyword through a format resource. Each following row shows one message: a file message
 * shows its icon, name and size and who sent it, and any other message shows the sender's avatar,
 * name and text. The keyword is highlighted in each row, and the row also shows the timestamp and
 * reports taps. setData replaces the total, keyword and list in one step and notifies the adapter.
 */
package com.branoro.adapter;

import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.ChatRecordSearchHolder;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.commonui.util.StringUtil;
import com.branoro.commonui.util.TimeUtil;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.utils.FileUtil;
import com.yonghui.zsyh.R;

import java.util.ArrayList;
import java.util.List;

public class RemoteChatRecordSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MergeAdapter.Call {
    /**
     * Here the header type is 1 and content is 0; the values only matter inside this adapter.
     */
    protected static final int VIEW_TYPE_HEADER = 1;
    protected static final int VIEW_TYPE_CONTENT = 0;
    private OnItemClickListener mOnItemClickListener;
    private String mKeyword = "";
    private List<IMMessage> mMsgList = new ArrayList<>();
    private long mTotal;
    @StringRes
    private int tipsFormat = R.string.chat_record_search_label;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new SearchResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_search_result_header, parent, false));
        } else {
            return new ChatRecordSearchHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_chat_record_search, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchResultHolder) {
            SearchResultHolder head = (SearchResultHolder) holder;
            head.label.setText(holder.itemView.getContext().getString(tipsFormat, mTotal, mKeyword));
        } else {
            // Subtracting one skips the header, so adapter position 1 shows message 0.
            final IMMessage message = mMsgList.get(position - 1);
            ChatRecordSearchHolder vh = (ChatRecordSearchHolder) holder;
            if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_FILE) {
                String fileName = message.getElementFile().fName;
                FileUtil.setIcon(fileName, vh.image);
                // Names are cut to their first 30 characters before highlighting, so a
                // 45-character file name shows characters 0 to 29, and a shorter name is kept
                // whole.
                vh.name.setText(StringUtil.setKeywordColor(vh.itemView.getContext(), fileName.substring(0, Math.min(30, fileName.length())), mKeyword, R.color.chat_record_tab_indicator));
                vh.content.setText(FileUtil.formatFileSize(message.getElementFile().fSize));
                vh.content.append(" ");
                // The content line reads as the formatted file size, a space, and then the
                // sender's name inserted into a string resource.
                vh.content.append(vh.itemView.getContext().getString(R.string.chat_record_form_format, message.getFName()));
            } else {
                vh.name.setText(StringUtil.setKeywordColor(vh.itemView.getContext(), message.getFName().substring(0, Math.min(30, message.getFName().length())), mKeyword, R.color.chat_record_tab_indicator));
                // Non-file rows show the sender's avatar looked up by sender id, while file rows
                // show a file-type icon chosen from the name.
                GlideUtil.createContactHead(vh.image, message.getFId());
                vh.content.setText(StringUtil.setKeywordColor(vh.itemView.getContext(), message.getShortText().substring(0, Math.min(30, message.getShortText().length())), mKeyword, R.color.chat_record_tab_indicator));
            }
            vh.remark.setText(TimeUtil.formatDate(message.getTimestamp()));
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(message);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // No messages gives 0 rows, so the header is hidden too; 5 messages give 6 rows.
        return mMsgList.size() == 0 ? 0 : mMsgList.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    public void setData(long total, String keyword, List<IMMessage> data) {
        this.mTotal = total;
        this.mKeyword = keyword;
        // Keeps the caller's list itself, so a later clear() also empties that list for the
        // caller.
        this.mMsgList = data;
        notifyDataSetChanged();
    }


    public int getCount() {
        // Counts messages only, without the header row.
        return mMsgList.size();
    }

    @Override
    public void clear() {
        mMsgList.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(IMMessage message);
    }

    /**
     * 设置搜索提示语
     */
    public void setTipsFormat(@StringRes int resId) {
        this.tipsFormat = resId;
    }
}
