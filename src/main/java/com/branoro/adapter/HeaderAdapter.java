/*
 * Puts one inflated header row in front of another adapter's rows by shifting every position by
 * one. Position 0 is the header; any other position has its view type, holder and binding
 * delegated to the inner adapter at position minus one. An observer on the inner adapter relays
 * its change notifications with the same shift, so updates land on the right rows.
 */
package com.branoro.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One header row (inflated from a layout, e.g. the search bar) above the rows of another adapter;
 * a tap on the header goes to the OnItemClickListener.
 */
public class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0x7f0f0101;

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    private final int layoutRes;
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter inner;
    private OnItemClickListener listener;

    public HeaderAdapter(int layoutRes, RecyclerView.Adapter<?> inner) {
        this.layoutRes = layoutRes;
        this.inner = inner;
        // Registered once here; inner ranges are offset by one, e.g. inner rows 2 to 4 inserted
        // become rows 3 to 5.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + 1, itemCount);
            }
        });
    }

    public void setOnClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Inner view types pass through unchanged, so they must differ from TYPE_HEADER for the
        // header branch in onCreateViewHolder to be taken only for position 0.
        return position == 0 ? TYPE_HEADER : inner.getItemViewType(position - 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != TYPE_HEADER) {
            return inner.onCreateViewHolder(parent, viewType);
        }
        View header = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        // The listener field is read at tap time, so setOnClickListener works before or after the
        // header is created.
        header.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v);
            }
        });
        return new RecyclerView.ViewHolder(header) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header binds nothing; row 1 binds as inner row 0.
        if (position > 0) {
            inner.onBindViewHolder(holder, position - 1);
        }
    }

    @Override
    public int getItemCount() {
        return 1 + inner.getItemCount();
    }
}
