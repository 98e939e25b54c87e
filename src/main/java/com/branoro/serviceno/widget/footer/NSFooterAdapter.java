/*
 * Appends a footer section after any number of list adapters, merged into one RecyclerView adapter
 * through NSMergeAdapter. The footer adapter is always the last merged adapter, and the outer
 * class forwards visibility, fill count and listeners to it. Its position 0 is the footer view,
 * inflated from a layout or given as a ready View, followed by fillCount empty Space placeholders
 * kept hidden. Hiding the footer reports zero items, so the merged list ends at the last data
 * item.
 */
package com.branoro.serviceno.widget.footer;

import android.support.annotation.LayoutRes;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>
 * 描述：添加一个footer的list 适配器
 */
public class NSFooterAdapter extends NSMergeAdapter {

    private FooterViewAdapter mViewAdapter;

    public NSFooterAdapter(@LayoutRes int addMoreLayoutRes, RecyclerView.Adapter<?>... adapters) {
        // The footer adapter is added after the callers' adapters, so it always sits last in the
        // merged order.
        super(mergeAdapters(adapters, new FooterViewAdapter(addMoreLayoutRes)));
        RecyclerView.Adapter<?>[] allAdapters = getAdapters();
        // Read back from the merged array, where mergeAdapters put it at the final index.
        mViewAdapter = (FooterViewAdapter) allAdapters[allAdapters.length - 1];
    }

    public NSFooterAdapter(View header, RecyclerView.Adapter<?>... adapters) {
        super(mergeAdapters(adapters, new FooterViewAdapter(header)));
        RecyclerView.Adapter<?>[] allAdapters = getAdapters();
        mViewAdapter = (FooterViewAdapter) allAdapters[allAdapters.length - 1];
    }

    private static RecyclerView.Adapter<?>[] mergeAdapters(RecyclerView.Adapter<?>[] adapters, RecyclerView.Adapter<?> adapter) {
        // Copies the given adapters into an array one longer and puts the extra adapter last, e.g.
        // two adapters become three with the footer at index 2.
        RecyclerView.Adapter<?>[] mergedAdapters = new RecyclerView.Adapter[adapters.length + 1];
        System.arraycopy(adapters, 0, mergedAdapters, 0, adapters.length);
        mergedAdapters[adapters.length] = adapter;
        return mergedAdapters;
    }

    public void setOnAddListener(OnItemClickListener listener) {
        mViewAdapter.setOnItemClickListener(listener);
    }

    public void setVisible(boolean visible) {
        mViewAdapter.setVisible(visible);
    }

    public void setFillCount(int fillCount) {
        mViewAdapter.setFillCount(fillCount);
    }

    public void setOnBindFooterListener(OnBindFooterListener onBindFooterListener) {
        mViewAdapter.setOnBindFooterListener(onBindFooterListener);
    }

    public static class FooterViewAdapter extends RecyclerView.Adapter<NSFooterHolder> implements NSMergeAdapter.Call {

        private static final int TYPE_PLACEHOLDER = -1;
        /**
         * View type for position 0, the footer; every later position is a placeholder.
         */
        private static final int TYPE_FOOTER = 1;
        private int mFooterLayoutRes = -1;
        private View header;
        private OnItemClickListener mOnItemClickListener;
        private boolean mVisible = true;
        private OnBindFooterListener mOnBindFooterListener;
        private int fillCount;

        public FooterViewAdapter(@LayoutRes int footerLayoutRes) {
            this.mFooterLayoutRes = footerLayoutRes;
            // Stable ids are turned on only when the footer comes from a layout resource.
            setHasStableIds(true);
        }

        public FooterViewAdapter(View header) {
            // This single View instance serves as the footer item instead of inflating one.
            this.header = header;
        }

        @Override
        public int getItemViewType(int position) {
            return position > 0 ? TYPE_PLACEHOLDER : TYPE_FOOTER;
        }

        @Override
        public NSFooterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_PLACEHOLDER) {
                // Placeholders are empty Space views; onBindViewHolder also hides them.
                return new NSFooterHolder(new Space(parent.getContext()));
            }
            // A supplied view takes priority over the layout resource.
            return new NSFooterHolder(header == null ?LayoutInflater.from(parent.getContext()).inflate(mFooterLayoutRes, parent, false):header);
        }

        @Override
        public void onBindViewHolder(final NSFooterHolder holder, int position) {
            if (position == 0) {
                holder.itemView.setVisibility(View.VISIBLE);
                // The listener field is read at click time, so a listener set after binding still
                // receives clicks.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(holder.itemView);
                        }
                    }
                });
                if (mOnBindFooterListener != null) {
                    mOnBindFooterListener.onBind(holder.itemView);
                }
            } else {
                // Placeholders are GONE, so they take up no room even though they count as items.
                holder.itemView.setVisibility(View.GONE);
            }
        }

        public void setVisible(boolean visible) {
            // Notifies only on a real change, avoiding a needless full rebind.
            if (mVisible != visible) {
                mVisible = visible;
                notifyDataSetChanged();
            }
        }

        public void setFillCount(int fillCount) {
            this.fillCount = fillCount;
            // Always notifies, even when the count is unchanged.
            notifyDataSetChanged();
        }

        @Override
        public void onViewAttachedToWindow(NSFooterHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public int getItemCount() {
            // One footer plus fillCount placeholders when visible, e.g. fillCount 2 gives 3 items;
            // hidden gives 0.
            return mVisible ? (fillCount + 1) : 0;
        }

        @Override
        public long getItemId(int position) {
            return Integer.MIN_VALUE;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        public void setOnBindFooterListener(OnBindFooterListener listener) {
            this.mOnBindFooterListener = listener;
        }

        @Override
        public void clear() {
            // Clearing through the merge adapter only hides the footer, leaving fill count and
            // listeners as they were.
            setVisible(false);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public interface OnBindFooterListener {
        void onBind(View view);
    }
}
