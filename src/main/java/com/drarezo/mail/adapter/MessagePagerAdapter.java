/*
 * Keeps a ViewPager of message-list pages in step with a folder list, one page per folder, and
 * mirrors each data change to an attached dropdown adapter. replaceAll swaps the folder list,
 * drops every cached fragment and notifies, after which getItem builds fresh fragments on demand.
 * Fragments are cached by page position, and setPrimaryItem records the page currently shown so
 * callers can reach it through getCurrentFragment.
 */
package com.drarezo.mail.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.drarezo.mail.Account;
import com.drarezo.mail.activity.FolderInfoHolder;
import com.drarezo.mail.fragment.NewMessageListFragment;
import com.drarezo.mail.search.LocalSearch;

import java.util.ArrayList;
import java.util.List;

public class MessagePagerAdapter extends FragmentPagerAdapter {

    private List<FolderInfoHolder> mFolders = new ArrayList<>();
    private MessageDropdownAdapter mMessageDropdownAdapter;
    private NewMessageListFragment mCurrentFragment;
    private Account mAccount;
    private ArrayList<NewMessageListFragment> mCacheFragments = new ArrayList<>();

    public MessagePagerAdapter(FragmentManager fm, Account account) {
        super(fm);
        mAccount = account;
    }

    public void attach(MessageDropdownAdapter adapter) {
        mMessageDropdownAdapter = adapter;
    }

    public FolderInfoHolder getFolderInfoHolder(int index) {
        return mFolders.get(index);
    }

    /**
     * Matching is decided by FolderInfoHolder.equals against a probe holder carrying only the
     * name; indexOf gives -1 when no folder matches.
     */
    public int getFolderIndex(String folder) {
        FolderInfoHolder searchHolder = new FolderInfoHolder();
        searchHolder.name = folder;
        return mFolders.indexOf(searchHolder);
    }

    public void replaceAll(List<FolderInfoHolder> folders) {
        mFolders.clear();
        mFolders.addAll(folders);
        // The cache is indexed by position, so entries built for the old list must go or they
        // would appear under the wrong folder.
        mCacheFragments.clear();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        NewMessageListFragment fragment = null;
        // The cache may be shorter than the page count or hold null gaps, so a missing entry at
        // this position means a new fragment is built.
        if (position < mCacheFragments.size()) {
            fragment = mCacheFragments.get(position);
        }
        if (fragment == null) {
            FolderInfoHolder folder = mFolders.get(position);
            LocalSearch search;
            // The special flagged name gets the flagged-message search instead of a search limited
            // to one folder.
            if (TextUtils.equals(folder.name, "K9Mail-FLAGGED")) {
                search = LocalSearch.newFlaggedSearch();
            } else {
                search = new LocalSearch(folder.name);
                search.addAllowedFolder(folder.name);
            }
            search.addAccountUuid(mAccount.getUuid());
            fragment = NewMessageListFragment.newInstance(search);

            // Pads with nulls so set() can address the position, e.g. a cache of size 2 asked for
            // position 4 grows by three nulls and then slot 4 is filled.
            while (mCacheFragments.size() <= position) {
                mCacheFragments.add(null);
            }
            mCacheFragments.set(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mFolders.size();
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags its fragments with this id, so tying it to the folder name
        // rather than the position lets a fragment follow its folder when the list order changes.
        return mFolders.get(position).name.hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marking every page as gone makes the ViewPager re-run instantiation for each page on
        // every notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The cast holds because getItem only ever returns NewMessageListFragment instances.
        mCurrentFragment = (NewMessageListFragment) object;
        super.setPrimaryItem(container, position, object);
    }

    @Nullable
    public NewMessageListFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mMessageDropdownAdapter != null) {
            // Keeps the dropdown showing the same folder set as the pager.
            mMessageDropdownAdapter.notifyDataSetChanged();
        }
    }

}
