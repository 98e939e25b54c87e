/*
 * Lays out a ViewPager whose first pages show built-in emoji, 20 per page, followed by each
 * sticker package's stickers, 8 per page, with one TabLayout tab for the emoji group and one per
 * package. setPackageList fills mPageRange, which maps each tab to the page just past its last
 * page. getItem, getItemId and the tab and page listeners convert between pages and tabs through
 * that table. A package with no stickers gets a download page that, when finished, rebuilds the
 * table and forces every page to be recreated.
 */
package com.drarezo.sticker.ui;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drarezo.sticker.R;
import com.drarezo.sticker.emojicon.Normal;
import com.drarezo.sticker.model.Sticker;
import com.drarezo.sticker.model.StickerPackage;

import java.util.List;

public class EmojiPagerAdapter extends FragmentPagerAdapter {
    private Context mContext;
    /**
     * Keyed by package id; packages with a null sticker list are left out, and the map is cleared
     * on each setPackageList call.
     */
    private ArrayMap<Integer, List<Sticker>> mStickerListMap;
    private StickerAdapter.OnItemClickListener mOnItemClickListener;
    private List<StickerPackage> mPackageList;
    /**
     * Maps a tab index to its end-exclusive page index. Example: 3 emoji pages and packages of 2
     * and 4 pages give {0:3, 1:5, 2:9}, so tab 1 covers pages 3 and 4.
     */
    private SparseIntArray mPageRange;
    /**
     * How many upcoming getItemPosition calls still answer POSITION_NONE.
     */
    private int mChildCount;
    private int customStickerPageCount;

    public EmojiPagerAdapter(StickerFragment fragment) {
        super(fragment.getChildFragmentManager());
        mContext = fragment.getContext();
        mStickerListMap = new ArrayMap<>();
        mPageRange = new SparseIntArray();
        mPageRange.put(0, getEmojiPageCount());
    }

    public void setPackageList(List<StickerPackage> packageList) {
        customStickerPageCount = 0;
        mStickerListMap.clear();
        mPackageList = packageList;
        for (int i = 0; i < mPackageList.size(); i++) {
            StickerPackage stickerPackage = mPackageList.get(i);
            if (stickerPackage.getStickerList() != null) {
                mStickerListMap.put(stickerPackage.getId(), stickerPackage.getStickerList());
            }
            customStickerPageCount += stickerPackage.getStickerPageCount();
            // mPageRange.get(i) is already set: key 0 by the constructor, and key i by the
            // previous iteration.
            mPageRange.put(i + 1, mPageRange.get(i) + stickerPackage.getStickerPageCount());
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Page 2 of 45 emoji gets the last, shorter run, items 40 to 44.
        if (position < getEmojiPageCount()) {
            return StickerPageFragment.newInstance(7,
                    Normal.DATA.subList(position * 20,
                            Math.min(Normal.DATA.size(), (position + 1) * 20)),
                    mOnItemClickListener);
        } else {
            int tabPosition = getTabPosition(position) - 1;
            final StickerPackage stickerPackage = mPackageList.get(tabPosition);
            if (stickerPackage.getStickerCount() == 0) {
                return StickerDownloadFragment.newInstance(stickerPackage, new StickerDownloadFragment.OnDownloadFinishListener() {
                    @Override
                    public void onFinished() {
                        // Rebuilds the range table and page total from the same list, picking up
                        // any change in the package's page count, before the pager is told to
                        // refresh.
                        setPackageList(mPackageList);
                        notifyDataSetChanged();
                    }
                });
            } else {
                // The value stored under the package index is the previous tab's end, which is
                // this package's first page. With the table above, page 6 is in tab 2, package 1,
                // start 5, offset 1, so stickers 8 to 15 are shown.
                int offset = position - mPageRange.get(tabPosition);

                List<Sticker> packageList = stickerPackage.getStickerList()
                        .subList(offset * 8,
                                Math.min(stickerPackage.getStickerCount(), (offset + 1) * 8));
                return StickerPageFragment.newInstance(4, packageList, mOnItemClickListener);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        if (position < getEmojiPageCount()) {
            return (long) position;
        } else {
            int tabPosition = getTabPosition(position) - 1;
            StickerPackage stickerPackage = mPackageList.get(tabPosition);
            // FragmentPagerAdapter tags cached fragments by this id. A change in the sticker
            // count, as after a download, therefore yields a new id and a newly built fragment.
            return 100000*position + stickerPackage.getStickerCount();
        }
    }

    @Override
    public int getCount() {
        return getEmojiPageCount() + customStickerPageCount;
    }

    private int getEmojiPageCount() {
        // 45 emoji give 45 / 20 + 1 = 3 pages.
        return Normal.DATA.size() / 20 + 1;
    }

    private int getTabCount() {
        return (mPackageList == null ? 0 : mPackageList.size()) + 1;
    }

    private int getPagePosition(int tabPosition) {
        if (tabPosition > 0) {
            // A tab starts where the previous one ends; with the table above, tab 2 starts at page
            // 5.
            return mPageRange.get(tabPosition - 1);
        } else {
            return 0;
        }
    }

    private int getTabPosition(int pagePosition) {
        // Returns the first tab, in key order, whose end lies past the page, so page 4 gives tab
        // 1; a page past every end gives 0.
        int n = mPageRange.size();
        for (int i = 0; i < n; i++) {
            if (pagePosition < mPageRange.get(i)) {
                return mPageRange.keyAt(i);
            }
        }
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // Set before super so the getItemPosition calls made by the refresh see the new total.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // After a data change, force every existing page to be recreated
        if (mChildCount > 0) {
            // Each call uses up one; at zero the default answer returns until the next
            // notifyDataSetChanged.
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    public void setupTabLayout(final ViewPager pager, final TabLayout tabLayout,
                               final CirclePageIndicator indicator) {
        // Clearing first lets this run again after the package list changes without stacking
        // duplicate listeners.
        tabLayout.removeAllTabs();
        pager.clearOnPageChangeListeners();
        tabLayout.clearOnTabSelectedListeners();
        int n = getTabCount();
        for (int i = 0; i < n; i++) {
            tabLayout.addTab(setTabView(tabLayout, tabLayout.newTab(), i));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabPosition = getTabPosition(pager.getCurrentItem());
                // Skipped when the pager is already in that tab, so a tab selected from
                // onPageSelected does not jump back to the tab's first page.
                if (tabPosition != tab.getPosition()) {
                    pager.setCurrentItem(getPagePosition(tab.getPosition()), false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int tabPosition = getTabPosition(position);
                if (tabLayout.getSelectedTabPosition() != tabPosition && tabPosition < tabLayout.getTabCount()) {
                    TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
                    if (tab != null) {
                        tab.select();
                    }
                }
                // Passes the tab's page count and first page; for tab 0, SparseIntArray.get(-1)
                // finds no key and returns 0.
                indicator.setPageCount(tabPosition == 0 ?
                                getEmojiPageCount() :
                                mPackageList.get(tabPosition - 1).getStickerPageCount(),
                        mPageRange.get(tabPosition - 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        indicator.setViewPager(pager);
        indicator.setPageCount(getEmojiPageCount(), 0);
    }

    private TabLayout.Tab setTabView(TabLayout tabLayout, TabLayout.Tab tab, int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_sticker_tab, tabLayout, false);
        tab.setCustomView(v);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        // Tab 0 keeps the layout's own icon; package tabs show the placeholder until their small
        // picture loads.
        if (position > 0) {
            Glide.with(tabLayout.getContext())
                    .asBitmap().load(mPackageList.get(position - 1).getSmallPicUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.ic_emoji_people_light))
                    .into(icon);
        }
        return tab;
    }

    public void setOnItemClickListener(StickerAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
