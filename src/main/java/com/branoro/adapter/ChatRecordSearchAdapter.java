/*
 * Shows keyword search results across chats. Position 0 is a header with the total and the
 * keyword, and each later position shows one IMMessageWithGroup with its chat name, avatar and a
 * highlighted snippet. setData replaces the results, addData appends a page, and clear empties
 * them through the MergeAdapter.Call interface. Row clicks hand the message to the item listener.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.ChatRecordSearchHolder;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.commonui.util.StringUtil;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.model.IMMessageWithGroup;
import com.yonghui.zsyh.R;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MergeAdapter.Call {
    private OnItemClickListener mOnItemClickListener;

    private List<IMMessageWithGroup> mMsgList;
    private Context mContext;
    /**
     * Total passed to setData for the header label; clear leaves it unchanged.
     */
    private long mTotal;
    private String mKeyword = "";
    private SidManager sidManager;

    protected static final int VIEW_TYPE_HEADER = 1;
    protected static final int VIEW_TYPE_CONTENT = 0;

    public ChatRecordSearchAdapter(Context context) {
        this.mContext = context;
        mMsgList = new ArrayList<>();
        this.sidManager = MIMClient.getManager(SidManager.class);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new SearchResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_search_result_header, parent, false));
        }
        return new ChatRecordSearchHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_chat_record_search, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchResultHolder) {
            ((SearchResultHolder) holder).label.setText(holder.itemView.getContext().getString(R.string.chat_record_search_label, mTotal, mKeyword));
        } else {
            // Adapter position 1 is the first result, because the header takes position 0.
            final IMMessageWithGroup message = mMsgList.get(position - 1);
            ChatRecordSearchHolder vh = (ChatRecordSearchHolder) holder;
            // Both listed scenes get the my_pc label in place of the group name.
            if (TextUtils.equals(message.getScene(), "p2p_pc") || TextUtils.equals(message.getScene(), "p2p_mobile")) {
                vh.name.setText(R.string.my_pc);
            } else {
                vh.name.setText(message.getGroupName());
            }
            // Only contact and group chat types set an image and content. Other types clear both.
            switch (sidManager.getType(message.getSId())) {
                case CONTACT:
                    if (message.isPcMessage()) {
                        vh.image.setImageResource(R.drawable.ic_my_computer);
                    } else {
                        String uid;
                        // The avatar is the other party's: the recipient when this user sent the
                        // message, the sender otherwise.
                        if (message.isSender()) {
                            uid = message.getToId();
                        } else {
                            uid = message.getFId();
                        }

                        GlideUtil.createContactHead(vh.image, uid);
                    }

                    // The snippet is the first 30 characters of the short text with the keyword
                    // colored: a 45-character text shows characters 0 to 29, and a 10-character
                    // one shows whole. A keyword past character 30 isn't shown.
                    vh.content.setText(StringUtil.setKeywordColor(vh.itemView.getContext(), message.getShortText().substring(0, Math.min(30, message.getShortText().length())), mKeyword, R.color.chat_record_tab_indicator));
                    break;
                case GROUPCHAT:
                    // Group rows use the message's headinfo for the avatar and put the sender name
                    // and a colon before the snippet.
                    GlideUtil.createContactHead(vh.image, message.getHeadinfo());
                    vh.content.setText(message.getFName());
                    vh.content.append(":");
                    vh.content.append(StringUtil.setKeywordColor(vh.itemView.getContext(), message.getShortText().substring(0, Math.min(30, message.getShortText().length())), mKeyword, R.color.chat_record_tab_indicator));
                    break;
                default:
                    vh.image.setImageDrawable(null);
                    vh.content.setText("");
                    break;
            }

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
        // With no results there is no header either; otherwise there is one row per result plus
        // the header.
        return mMsgList.size() == 0 ? 0 : mMsgList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    /**
     * The list is kept by reference, so later addData calls add into the caller's own list.
     */
    public void setData(long total, String keyword, List<IMMessageWithGroup> list) {
        this.mTotal = total;
        this.mKeyword = keyword;
        mMsgList = list;
        notifyDataSetChanged();
    }

    public void addData(List<IMMessageWithGroup> list) {
        int positionStart = mMsgList.size();
        mMsgList.addAll(list);
        if (positionStart == 0) {
            // the header row appears together with the first results
            notifyDataSetChanged();
        } else {
            // adapter positions are shifted by the header row
            notifyItemRangeInserted(positionStart + 1, list.size());
        }
    }

    /**
     * Counts results only, without the header row.
     */
    public int getCount() {
        return mMsgList.size();
    }

    @Override
    public void clear() {
        mMsgList.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(IMMessageWithGroup message);
    }
}
