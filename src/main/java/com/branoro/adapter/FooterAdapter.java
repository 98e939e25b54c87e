/*
 * Supplies a footer section for a RecyclerView: one shared footer view at position 0, then blank
 * cells sized to that footer when they are bound. setFillCount and setVisible each redraw the
 * whole set, and while hidden the section has no items at all.
 */
package com.branoro.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Footer adapters to merge after a content adapter.
 */
public class FooterAdapter {

    /**
     * One footer cell (a given view, e.g. the "+" cell of the apps grid) followed by fillCount
     * blank cells of the same height that complete its grid row. Hidden, it has no items.
     */
    public static class FooterViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_FOOTER = 0x7f0f0001;
        private static final int TYPE_FILL = 0x7f0f0002;
        private final View footerView;
        private View.OnClickListener onItemClickListener;
        private int fillCount;
        private boolean visible = true;

        public FooterViewAdapter(View footerView) {
            this.footerView = footerView;
            // The lambda reads the field at tap time, so a listener set later still takes effect;
            // with none set, the tap is ignored.
            footerView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v);
                }
            });
        }

        public void setOnItemClickListener(View.OnClickListener listener) {
            this.onItemClickListener = listener;
        }

        public void setFillCount(int fillCount) {
            // Negatives clamp to zero, e.g. -2 gives no blank cells and one item.
            this.fillCount = Math.max(0, fillCount);
            notifyDataSetChanged();
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_FOOTER : TYPE_FILL;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                // A view can have only one parent, so the single footerView is detached from any
                // earlier parent before a new holder wraps it.
                if (footerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footerView.getParent()).removeView(footerView);
                }
                return new RecyclerView.ViewHolder(footerView) {
                };
            }
            View fill = new View(parent.getContext());
            fill.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(fill) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (position > 0) {
                // Blank cells copy the footer's current height; before the footer has been laid
                // out that height is 0, so the cell keeps its wrap-content height.
                holder.itemView.setMinimumHeight(footerView.getHeight());
            }
        }

        @Override
        public int getItemCount() {
            // Example: visible with fillCount 3 gives 4 items, positions 1 to 3 being blank cells;
            // hidden gives 0 whatever fillCount is.
            return visible ? 1 + fillCount : 0;
        }
    }
}
