/*
 * Builds search-result pages whose tabs come from a menu resource inflated in setup, one page per
 * menu item. While the search-advise menu is set and the advise flag is off, pages are
 * SearchAdviseFragment instances; otherwise each page is a cached NewMessageListFragment keyed by
 * its menu item id. A set of already-notified page objects lets each notifyDataSetChanged force
 * every page to be re-placed once. setup must run before the pager shows anything, since the page
 * count is zero until a menu is inflated.
 */
package com.drarezo.mail.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.MenuRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.drarezo.mail.R;
import com.drarezo.mail.fragment.NewMessageListFragment;
import com.drarezo.mail.fragment.SearchAdviseFragment;
import com.drarezo.mail.search.LocalSearch;

import java.util.HashSet;
import java.util.Set;

public class SearchViewPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private int mMenuRes;
    private Fragment mCurrentFragment;
    private Menu mMenu;
    private SparseArray<NewMessageListFragment> fragmentSparseArray;
    private String mAccountUuid;
    /**
     * Holds page objects that have already answered POSITION_NONE since the last reset in setup.
     */
    private Set<Object> notifyFlag;
    private boolean searchAdvise = false;

    public SearchViewPagerAdapter(FragmentActivity activity, String accountUuid) {
        super(activity.getSupportFragmentManager());
        mContext = activity;
        fragmentSparseArray = new SparseArray<>();
        notifyFlag = new HashSet<>();
        mAccountUuid = accountUuid;
    }

    public void setup(@MenuRes int menuRes) {
        // Treats the call as a keyword change with advise off, so it always ends in a notify.
        setup(menuRes, false, true);
    }

    @SuppressLint("RestrictedApi")
    public void setup(@MenuRes int menuRes, boolean bool) {
        setup(menuRes, bool, false);
    }

    @SuppressLint("RestrictedApi")
    public void setup(@MenuRes int menuRes, boolean bool, boolean ketWordChange) {
        // Example: with the same menu and the flag false, setup(res, true) flips the flag and
        // re-inflates; a second setup(res, true) re-inflates again, because an enabled advise flag
        // always re-inflates, while setup(res, false) then only notifies.
        boolean adviseChanged = searchAdvise != bool;
        searchAdvise = bool;
        if (searchAdvise || mMenuRes != menuRes) {
            SupportMenuInflater menuInflater = new SupportMenuInflater(mContext);
            mMenu = new MenuBuilder(mContext);
            mMenuRes = menuRes;
            menuInflater.inflate(menuRes, mMenu);
            // Clearing the set makes every page report POSITION_NONE on the coming notify so all
            // pages are rebuilt.
            notifyFlag.clear();
            notifyDataSetChanged();
        } else if (ketWordChange || adviseChanged) {
            notifyFlag.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public Fragment getItem(int position) {
        if(mMenuRes == R.menu.message_search_advise_tab){
            if(searchAdvise){
                return getFragment(position);
            }else{
                // A new advise fragment is built on each call and is never cached.
                return SearchAdviseFragment.newInstance();
            }
        }else{
            return getFragment(position);
        }
    }

    private NewMessageListFragment getFragment(int position){
        // The key is the menu item id, so a tab keeps its fragment across re-inflations when the
        // id stays the same.
        int itemId = (int) getItemId(position);
        NewMessageListFragment messageListFragment = fragmentSparseArray.get(itemId);
        if (messageListFragment == null) {
            LocalSearch search = new LocalSearch();
            search.addAccountUuid(mAccountUuid);
            search.setManualSearch(true);
            messageListFragment = NewMessageListFragment.newInstance(search);
            fragmentSparseArray.put(itemId, messageListFragment);
        }
        // Set on both new and cached fragments, so the fragment always carries the current tab id.
        messageListFragment.setPosition(itemId);
        return messageListFragment;
    }

    @Override
    public int getCount() {
        return mMenu == null ? 0 : mMenu.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Requires a menu from setup; with none, getCount is 0 and no title is requested.
        MenuItem item = mMenu.getItem(position);
        return item.getTitle();
    }

    @Override
    public int getItemPosition(Object object) {
        // The first query for a page after a reset returns POSITION_NONE; later ones fall back to
        // the default answer, so a page reloads once per notify.
        if (notifyFlag.contains(object)) {
            return super.getItemPosition(object);
        } else {
            notifyFlag.add(object);
            return POSITION_NONE;
        }
    }

    @Override
    public long getItemId(int position) {
        if (mMenuRes == R.menu.message_search_advise_tab) {
            if(searchAdvise){
                MenuItem item = mMenu.getItem(position);
                return item.getItemId();
            }else{
                // Advise pages use plain positions as ids, so their fragment tags differ from
                // those of result pages, which use menu item ids.
                return position;
            }
        }else {
            MenuItem item = mMenu.getItem(position);
            return item.getItemId();
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    @Nullable
    public NewMessageListFragment getCurrentFragment() {
        // Gives null while an advise page is the primary item.
        return mCurrentFragment instanceof NewMessageListFragment ? (NewMessageListFragment) mCurrentFragment : null;
    }

}
