/*
 * Pages through image urls with a plain PagerAdapter. It creates one full-size ImageView per page,
 * loads the image into it with Glide, and removes the view when the pager discards that page. A
 * page-change listener keeps the title's one-based position current.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.glide.GlideApp;
import com.yonghui.zsyh.R;

/**
 * Browses pictures (extra urls, a String[]) one page each, starting at url_pos; the title shows "position/count".
 */
public class PicViewerActivity extends McBaseActivity {
    private String[] urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_viewer);
        urls = getIntent().getStringArrayExtra("urls");
        // Without the extra, the array is empty. That gives a pager with no pages and an empty
        // title, instead of a failure on a null length.
        if (urls == null) {
            urls = new String[0];
        }
        HackyViewPager pager = findViewById(R.id.pic_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a view matches
                // only itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PicViewerActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                GlideApp.with(PicViewerActivity.this).load(urls[position]).into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        int position = getIntent().getIntExtra("url_pos", 0);
        // false skips the scroll animation. The title is then read back from getCurrentItem, so it
        // reflects the page the pager actually selected.
        pager.setCurrentItem(position, false);
        showPosition(pager.getCurrentItem());
    }

    private void showPosition(int position) {
        // One-based for display: the first of three pictures reads "1/3".
        getCustomActionBar().setTitle(urls.length == 0 ? "" : (position + 1) + "/" + urls.length);
    }
}
