/*
 * Treats the given adapters as one list in order. Counts are added up, locate turns a merged
 * position into a part and a position within it, and view types are given merged numbers as
 * getItemViewType first meets them. onCreateViewHolder only reads that table, so it depends on
 * RecyclerView asking for a position's type before creating its holder. One observer is registered
 * on every part and refreshes the whole list on any change.
 */
package com.branoro.commonui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows several adapters one after another in one RecyclerView. Each part keeps its own view
 * types (they are mapped to distinct types here) and any change in a part refreshes the whole.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<RecyclerView.Adapter> adapters;
    /** Merged view type -> {index of the adapter, its own view type}. */
    private final SparseArray<int[]> viewTypes = new SparseArray<>();

    public MergeAdapter(RecyclerView.Adapter... adapters) {
        // The varargs array is copied into a list, so later writes to the caller's array do not
        // change the parts.
        this.adapters = new ArrayList<>(Arrays.asList(adapters));
        // Each callback ignores the positions it gets, because they are local to one part and
        // would be off by the item counts of the parts before it.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        };
        for (RecyclerView.Adapter adapter : adapters) {
            adapter.registerAdapterDataObserver(observer);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    /** {index of the adapter, position within it} for a merged position. */
    private int[] locate(int position) {
        // Subtracts each part's count in turn. With counts 3 and 2, position 4 is not below 3,
        // becomes 1, is below 2 and gives {1, 1}. Position 5, or any position when there are no
        // parts, ends in the exception, whose message shows the reduced position.
        for (int i = 0; i < adapters.size(); i++) {
            int count = adapters.get(i).getItemCount();
            if (position < count) {
                return new int[]{i, position};
            }
            position -= count;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        int ownType = adapters.get(at[0]).getItemViewType(at[1]);
        for (int i = 0; i < viewTypes.size(); i++) {
            int[] known = viewTypes.valueAt(i);
            if (known[0] == at[0] && known[1] == ownType) {
                return viewTypes.keyAt(i);
            }
        }
        // Merged types are 0, 1, 2 … in the order first seen, so the size is always the next
        // unused key. Type 5 of part 0 becomes 0, and type 5 of part 1 then becomes 1.
        int merged = viewTypes.size();
        viewTypes.put(merged, new int[]{at[0], ownType});
        return merged;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType must be one already returned by getItemViewType, or known is null.
        int[] known = viewTypes.get(viewType);
        return adapters.get(known[0]).onCreateViewHolder(parent, known[1]);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        adapters.get(at[0]).onBindViewHolder(holder, at[1]);
    }

    /** A part that can be emptied. */
    public interface Call {
        void clear();
    }
}
