package com.drarezo.sticker.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.common.sdk.log.MLog;
import com.drarezo.sticker.R;
import com.drarezo.sticker.model.StickerPackage;

import java.util.ArrayList;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The emoji and sticker picker: the emoji tab at once, the server's sticker packages as further tabs
 * once listed. Picks go to the host activity, which implements StickerAdapter.OnItemClickListener
 * (an emoji, a sticker, or null for the delete cell).
 */
public class StickerFragment extends Fragment {
    private EmojiPagerAdapter adapter;
    private Disposable packages;

    /**
     * The pages are not restored (after a rotation or a process restart): they would lack the data and listener that
     * the adapter hands to the pages it makes, so the adapter makes them again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final ViewPager pager = view.findViewById(R.id.sticker_pager);
        final TabLayout tabs = view.findViewById(R.id.sticker_tabs);
        final CirclePageIndicator indicator = view.findViewById(R.id.sticker_indicator);
        adapter = new EmojiPagerAdapter(this);
        if (getActivity() instanceof StickerAdapter.OnItemClickListener) {
            adapter.setOnItemClickListener((StickerAdapter.OnItemClickListener) getActivity());
        }
        adapter.setPackageList(new ArrayList<>());
        pager.setAdapter(adapter);
        adapter.setupTabLayout(pager, tabs, indicator);
        packages = Single.fromCallable(StickerPackage::fetchAll)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    adapter.setPackageList(list);
                    adapter.notifyDataSetChanged();
                    adapter.setupTabLayout(pager, tabs, indicator);
                }, MLog::e);
    }

    @Override
    public void onDestroyView() {
        packages.dispose();
        super.onDestroyView();
    }
}
