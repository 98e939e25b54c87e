package com.branoro.widget.banner;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branoro.common.sdk.util.URL;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a BannerViewOne: one image per BannerItem, loaded from imageUrl; the item is the
 * page's tag, so the banner's click listener can tell which was tapped.
 */
public class BannerViewOneAdapter extends PagerAdapter {
    private final List<BannerItem> dataList = new ArrayList<>();
    private BannerViewOne bannerView;

    public BannerViewOneAdapter(List<BannerItem> items) {
        if (items != null) {
            dataList.addAll(items);
        }
    }

    public void setDataList(List<BannerItem> items) {
        dataList.clear();
        if (items != null) {
            dataList.addAll(items);
        }
        notifyDataSetChanged();
        if (bannerView != null) {
            bannerView.refreshOval();
        }
    }

    public void attach(BannerViewOne view) {
        bannerView = view;
        view.setAdapter(this);
        view.refreshOval();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // pages are rebuilt whenever the list changes
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        BannerItem item = dataList.get(position);
        // The page holds the item as its tag; Glide keeps its request in the tag of the inner image.
        FrameLayout page = new FrameLayout(container.getContext());
        page.setTag(item);
        page.setOnClickListener(v -> {
            if (bannerView != null && bannerView.getMyOnClickListener() != null) {
                bannerView.getMyOnClickListener().onClick(v);
            }
        });
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(container.getContext()).load(URL.resolve(item.imageUrl)).into(imageView);
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * One banner: image, link (a URL, or a module identifier when type is 2), title and extra
     * JSON for the opened module.
     */
    public static class BannerItem {
        public String imageUrl;
        public String linkUrl;
        public int type;
        public String title;
        public String extra;
    }
}
