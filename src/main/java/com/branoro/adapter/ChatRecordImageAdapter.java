/*
 * Shows a chat's images in a staggered grid, with year-month header rows spanning the full width
 * and image cells loaded through Glide from the message itself. setCanSelect switches selection
 * mode, which shows the checkboxes. Their state lives in checkList, keyed by layout position and
 * falling back to selectAll. handleData passes each batch to the parent's handleData and also
 * appends it to messages. notifyItem rebinds the cell of an image whose taskId changed.
 */
package com.branoro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.branoro.adapter.holder.ChatRecordImageHolder;
import com.branoro.adapter.holder.ChatRecordStickyHolder;
import com.branoro.glide.GlideApp;
import com.branoro.glide.IMMessageListener;
import com.branoro.im.sdk.model.IMMessage;
import com.yonghui.zsyh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Des: 聊天图片
 */
public class ChatRecordImageAdapter extends ChatRecordStickyAdapter {
    private OnItemClickListener mOnItemClickListener;
    private SparseBooleanArray checkList = new SparseBooleanArray();
    private Context mContext;
    private boolean canSelect;
    private boolean selectAll;
    /**
     * Grows with every batch passed to handleData, in arrival order.
     */
    private ArrayList<IMMessage> messages = new ArrayList<>();

    public ChatRecordImageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new ChatRecordStickyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_chat_record_sticky_header, parent, false));
        }
        return new ChatRecordImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_chat_record_image, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Wrapper item = itemList.get(position);
        // Headers must span all columns; the cast assumes a StaggeredGridLayoutManager and throws
        // ClassCastException under any other layout manager.
        if (holder instanceof ChatRecordStickyHolder) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
            ((ChatRecordStickyHolder) holder).title.setText(item.obj.toString());
        } else {
            final IMMessage msg = (IMMessage) item.obj;
            final ChatRecordImageHolder viewHolder = (ChatRecordImageHolder) holder;
            // The IMMessage itself is the Glide model. The placeholder shows while loading, the
            // failed drawable shows on error, and the listener gets the same ImageView.
            GlideApp.with(viewHolder.itemView.getContext())
                    .asBitmap()
                    .load(msg)
                    .placeholder(com.branoro.wrap.R.drawable.chat_image_downloading)
                    .error(R.drawable.chat_image_download_failed)
                    .listener(new IMMessageListener<Bitmap>(viewHolder.image))
                    .into(viewHolder.image);

            // INVISIBLE, unlike GONE, keeps the checkbox's space, so cells keep their layout when
            // selection mode toggles.
            viewHolder.checkbox.setVisibility(canSelect ? View.VISIBLE : View.INVISIBLE);

            // Detaching first keeps the restored state from being recorded by a listener left from
            // the row this view showed before.
            viewHolder.checkbox.setOnCheckedChangeListener(null);
            viewHolder.checkbox.setChecked(checkList.get(viewHolder.getLayoutPosition(), selectAll));
            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkList.put(viewHolder.getLayoutPosition(), isChecked);
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a click toggles the checkbox, and its listener records the
                    // change. Otherwise the message goes to the click listener.
                    if (canSelect) {
                        viewHolder.checkbox.toggle();
                    } else {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(msg);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks a header, matching the check in onCreateViewHolder.
        return itemList.get(position).isHeader ? 1 : 0;
    }

    @Override
    public void handleData(List<IMMessage> msgList) {
        super.handleData(msgList);
        this.messages.addAll(msgList);
    }

    public void setCanSelect(boolean canSelect) {
        // Leaving selection mode clears picks even if it was already off; rows rebind only on an
        // actual change.
        if (!canSelect) {
            checkList.clear();
        }
        if (this.canSelect == canSelect) {
            return;
        } else {
            this.canSelect = canSelect;
            notifyDataSetChanged();
        }
    }

    public void setSelectAll(boolean selectAll) {
        // A repeated call with the same value returns here, so individual picks survive it.
        if (this.selectAll == selectAll) {
            return;
        }
        this.selectAll = selectAll;
        // Picks made before are dropped either way, so select-all shows every image checked.
        checkList.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    /**
     * Returns the live map; entries can be false, and untouched rows have none while selectAll is
     * on.
     */
    public SparseBooleanArray getSelectSize() {
        return checkList;
    }

    public void clearCheckList() {
        checkList.clear();
        notifyDataSetChanged();
    }

    public ArrayList<IMMessage> getMessages() {
        return messages;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(IMMessage msg);
    }

    public void notifyItem(String taskId) {
        // The instanceof check skips header rows, whose obj is a label.
        for (int i = 0; i < itemList.size(); i++) {
            Object message = itemList.get(i).obj;
            if (message instanceof IMMessage && TextUtils.equals(taskId, ((IMMessage) message).getTaskId())) {
                // Only the first message with this taskId is refreshed (its row, past the month headers).
                notifyItemChanged(i);
                break;
            }
        }
    }
}
