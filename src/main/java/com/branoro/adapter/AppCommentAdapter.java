/*
 * Adapts a list of comments for a RecyclerView, with one header row that shows a total count.
 * Position 0 is the header, and position p shows comment p − 1. An empty list yields no rows at
 * all, not even the header. setList replaces the data and addList appends a page, each notifying
 * the view. setTotal notifies nothing, so it should come before one of those calls.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.branoro.adapter.holder.AppCommentHolder;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.rest.result.Comment;
import com.yonghui.zsyh.R;

import java.util.ArrayList;
import java.util.List;

public class AppCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Comment> mCommentList = new ArrayList<>();
    /**
     * Set apart from the list, so the header shows this value rather than the number of loaded
     * comments.
     */
    private int total;

    protected static final int VIEW_TYPE_HEADER = 0;
    protected static final int VIEW_TYPE_CONTENT = 1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new SearchResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_search_result_header, parent, false));
        } else {
            return new AppCommentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_app_comment, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchResultHolder) {
            ((SearchResultHolder) holder).label.setText(holder.itemView.getContext().getString(R.string.comment_count_format, total));
        } else {
            AppCommentHolder holder_ = (AppCommentHolder) holder;
            // Shifts for the header row: adapter position 3 shows list index 2.
            Comment comment = mCommentList.get(position - 1);
            holder_.name.setText(comment.getModifiedUserName());
            holder_.comment.setText(comment.getComment());
            holder_.time.setText(comment.getModifiedTime());
            GlideUtil.createContactHead(holder_.headimage, comment.getModifiedUser());
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_CONTENT;
        }
    }

    @Override
    public int getItemCount() {
        // Five comments give six rows, counting the header, and zero comments give zero rows.
        return mCommentList.size() == 0 ? 0 : mCommentList.size() + 1;
    }

    /**
     * No notification is sent, so an already-drawn header keeps its old count until the next
     * rebind.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public void setList(List<Comment> list) {
        // The given list itself is kept, and later addList calls addAll on it, so it must be
        // non-null and modifiable.
        mCommentList = list;
        notifyDataSetChanged();
    }

    public void addList(List<Comment> list) {
        int position = mCommentList.size();
        mCommentList.addAll(list);
        // adapter positions are shifted by the header row; an empty list had no header yet
        if (position == 0) {
            notifyDataSetChanged();
        } else {
            // With four comments already shown and three added, rows are inserted at adapter
            // positions 5 to 7.
            notifyItemRangeInserted(position + 1, list.size());
        }
    }
}
