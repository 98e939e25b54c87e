/*
 * Shows at most one row: getItemCount is 1 while visible and 0 when hidden. Each show method sets
 * the text resource and makes the row visible. The text resource also serves as the mode, and
 * binding uses it to decide whether the row takes taps. Every change calls notifyDataSetChanged,
 * so the row is rebound with the current text.
 */
package com.drarezo.mail.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarezo.mail.R;

/**
 * The message list's last row: "loading", "load more" or "search the server"; a tap on the last
 * two goes to the listener. Hidden, it has no row.
 */
public class LoadingFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts visible, in the loading state.
     */
    private boolean mVisible = true;
    private int mTextRes = R.string.status_loading_more;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void showLoading() {
        show(R.string.status_loading_more);
    }

    public void showLoadMore() {
        show(R.string.load_more_messages);
    }

    public void showSearchRemote() {
        show(R.string.search_remote);
    }

    private void show(int textRes) {
        mTextRes = textRes;
        setVisible(true);
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mVisible ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A plain TextView built in code, with an id so other code can find the footer view.
        TextView view = new TextView(parent.getContext());
        view.setId(R.id.load_more_footer);
        view.setGravity(Gravity.CENTER);
        int padding = parent.getResources().getDimensionPixelSize(R.dimen.mail_footer_padding);
        view.setPadding(padding, padding, padding, padding);
        // Full width, so the centred text sits in the middle of the list.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(mTextRes);
        // While loading, the row gets no click listener and can't be tapped; the other two texts
        // forward the tap.
        holder.itemView.setOnClickListener(mTextRes == R.string.status_loading_more ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v);
                }
            }
        });
    }
}
