/*
 * Lists search history as a header, one row per keyword, and a closing footer that offers to clear
 * the history. Row types come from position alone: 0 is the header, the last row is the footer,
 * and everything between maps to mHistory at position minus one. Clicks on keywords and on the
 * footer both go to one OnItemClickListener. The footer passes a null keyword, which is how a
 * listener tells the clear action apart from a keyword.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.adapter.holder.FooterHolder;
import com.branoro.adapter.holder.SearchHistoryHolder;
import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.yonghui.zsyh.R;

import java.util.List;

/**
 * 搜索历史
 *
 */

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MergeAdapter.Call {
    protected static final int VIEW_TYPE_HEADER = 0;
    protected static final int VIEW_TYPE_CONTENT = 1;
    protected static final int VIEW_TYPE_FOOTER = 2;

    private List<String> mHistory;
    private OnItemClickListener mOnItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new SearchResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_search_result_header, parent, false));
        } else if (viewType == VIEW_TYPE_CONTENT){
            return new SearchHistoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_search_history, parent, false));
        } else {
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_search_footer, parent, false));

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header reuses SearchResultHolder but is bound by casting its root view to TextView.
        // The header layout's root must therefore be a TextView, and the same holds for the footer
        // and keyword layouts.
        if (holder instanceof SearchResultHolder) {
            TextView textView = (TextView) holder.itemView;
            textView.setText(R.string.search_history_label);
        } else if (holder instanceof FooterHolder){
            TextView textView = (TextView) holder.itemView;
            textView.setText(R.string.clear_search_history);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // A null keyword marks the clear-history click.
                        mOnItemClickListener.onItemClick(v, null);
                    }
                }
            });
        } else {
            // Position 0 is the header, so row 1 shows the first history entry.
            final String history = mHistory.get(position - 1);
            TextView textView = (TextView) holder.itemView;
            textView.setText(history);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, history);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Header and footer are added only when there is history. Three keywords give 5 rows:
        // header, 3 keywords, footer. No keywords give 0 rows, so neither header nor footer shows.
        return mHistory == null || mHistory.isEmpty() ? 0 : mHistory.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        }
        // Compared with the last row, so with 3 keywords position 4 is the footer.
        if (position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_CONTENT;
    }

    public void setHistory(List<String> history) {
        // Null or empty input is ignored and the previous history stays; clear() is the way to
        // empty the list.
        if (history == null || history.isEmpty()) {
            return;
        }
        // The list is held as given, not copied, so changes made to it elsewhere show at the next
        // redraw.
        this.mHistory = history;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }


    @Override
    public void clear() {
        // Null makes getItemCount return 0, which hides the header and footer too.
        this.mHistory = null;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener{
        void onItemClick(View v, String keyword);
    }
}
