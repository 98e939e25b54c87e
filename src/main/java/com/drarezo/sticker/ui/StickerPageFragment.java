/*
 * Builds one page as a RecyclerView grid whose StickerAdapter shows the given items and passes
 * clicks to the given listener; columns, items and listener all come from newInstance.
 */
package com.drarezo.sticker.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarezo.sticker.model.StickerImageRender;

import java.util.ArrayList;
import java.util.List;

/** One page of the picker: a grid of emoji or stickers in the given number of columns. */
public class StickerPageFragment extends Fragment {
    private int columns;
    /**
     * Empty until newInstance replaces it, so a page made any other way shows an empty grid.
     */
    private List<StickerImageRender> data = new ArrayList<>();
    private StickerAdapter.OnItemClickListener listener;

    public static StickerPageFragment newInstance(int columns, List<? extends StickerImageRender> data,
                                                  StickerAdapter.OnItemClickListener listener) {
        StickerPageFragment fragment = new StickerPageFragment();
        fragment.columns = columns;
        // A copy, so changes the caller makes to its list afterwards do not reach this page.
        fragment.data = new ArrayList<>(data);
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView grid = new RecyclerView(inflater.getContext());
        // Math.max keeps the span at 1 or more, since GridLayoutManager rejects a smaller span;
        // columns of 0, the default when newInstance was not used, gives one column.
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), Math.max(1, columns)));
        StickerAdapter<StickerImageRender> adapter = new StickerAdapter<>(data);
        adapter.setOnItemClickListener(listener);
        grid.setAdapter(adapter);
        return grid;
    }
}
