/*
 * Backs a ViewPager with one message-list page per folder and also builds a filtered, icon-tagged
 * folder list for an attached dropdown adapter. replaceAll is the entry point: it splits the
 * incoming folders into that dropdown list and the full pager list, clears the fragment cache and
 * notifies, which also pushes the dropdown list. The two lists hold the same holder objects, so
 * icons and display names set here show on both, but their positions can differ, and getIndex maps
 * a dropdown holder back to a pager position by name.
 */
package com.drarezo.mail.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.melletix.k9.mail.Folder;
import com.drarezo.mail.Account;
import com.drarezo.mail.R;
import com.drarezo.mail.activity.FolderInfoHolder;
import com.drarezo.mail.fragment.NewMessageListFragment;
import com.drarezo.mail.search.LocalSearch;

import java.util.ArrayList;
import java.util.List;

public class MessagePagerNewAdapter extends FragmentPagerAdapter {

    private List<FolderInfoHolder> mFolders = new ArrayList<>();
    private MessageDropdownNewAdapter mMessageDropdownAdapter;
    private NewMessageListFragment mCurrentFragment;
    private Account mAccount;
    private ArrayList<NewMessageListFragment> mCacheFragments = new ArrayList<>();
    private Context context;
    /**
     * Dropdown-only subset built by replaceAll; it stays null until the first replaceAll call.
     */
    private List<FolderInfoHolder> folderInfoHolders;

    public MessagePagerNewAdapter(FragmentManager fm, Account account, Context context) {
        super(fm);
        mAccount = account;
        this.context = context;
    }

    public void attach(MessageDropdownNewAdapter adapter) {
        this.mMessageDropdownAdapter = adapter;
        // Hands the dropdown whatever list replaceAll last built, so attaching after replaceAll
        // shows the folders at once.
        if (mMessageDropdownAdapter != null) {
            mMessageDropdownAdapter.setData(folderInfoHolders);
        }
    }

    /**
     * Compares names with TextUtils.equals, and falls back to page 0 when no pager folder has that
     * name, unlike getFolderIndex, which gives -1.
     */
    public int getIndex(FolderInfoHolder folderInfoHolder) {
        FolderInfoHolder infoHolder;
        for (int i = 0; i < mFolders.size(); i++) {
            infoHolder = mFolders.get(i);
            if (TextUtils.equals(infoHolder.name, folderInfoHolder.name)) {
                return i;
            }
        }

        return 0;
    }

    public FolderInfoHolder getFolderInfoHolder(int index) {
        return mFolders.get(index);
    }

    public int getFolderIndex(String folder) {
        FolderInfoHolder searchHolder = new FolderInfoHolder();
        searchHolder.name = folder;
        return mFolders.indexOf(searchHolder);
    }

    public void replaceAll(List<FolderInfoHolder> folders) {
        // The list object is reused across calls, so the dropdown keeps the same list instance
        // while its contents are refreshed.
        if (folderInfoHolders == null) {
            folderInfoHolders = new ArrayList<>();
        } else {
            folderInfoHolders.clear();
        }
        for (FolderInfoHolder folderInfoHolder : folders) {
            // Only first-class folders enter the dropdown here, each tagged with an icon chosen by
            // matching its name against the account's special folder names in this order, with a
            // generic folder icon for the rest.
            if (folderInfoHolder.folder.getDisplayClass().equals(Folder.FolderClass.FIRST_CLASS)) {
                String displayName = folderInfoHolder.folder.getName();
                if(displayName.equals(mAccount.getInboxFolderName())){
                    folderInfoHolder.iconRes = R.drawable.mc_mail_ic_inbox_normal;
                }else if (displayName.equalsIgnoreCase("K9Mail-FLAGGED")){
                    folderInfoHolder.iconRes = R.drawable.mc_mail_ic_flagged_normal;
                }else if (displayName.equals(mAccount.getDraftsFolderName())){
                    folderInfoHolder.iconRes = R.drawable.mc_mail_ic_drafts_normal;
                }else if (displayName.equals(mAccount.getSentFolderName())){
                    folderInfoHolder.iconRes = R.drawable.mc_mail_ic_sent_normal;
                }else if (displayName.equals(mAccount.getTrashFolderName())){
                    folderInfoHolder.iconRes = R.drawable.mc_mail_ic_trash_normal;
                }else if (displayName.equals(mAccount.getSpamFolderName())){
                    folderInfoHolder.iconRes = R.drawable.mc_mail_ic_spam_normal;
                }else {
                    folderInfoHolder.iconRes = R.drawable.mc_mail_ic_custom_folder;
                }
                folderInfoHolders.add(folderInfoHolder);
            } else if (TextUtils.equals(folderInfoHolder.folder.getName(),"K9Mail-FLAGGED")) {
                folderInfoHolder.iconRes = R.drawable.mc_mail_ic_flagged_normal;
                folderInfoHolders.add(folderInfoHolder);
            }
            // Checked after the class test, so a Virus Items folder gets a localized name and
            // virus icon whatever its class; contains() stops a first-class one from being listed
            // twice.
            if(folderInfoHolder.folder.getName().equals("Virus Items")){
                folderInfoHolder.displayName =context.getString(R.string.folder_virus_items) ;
                folderInfoHolder.iconRes = R.drawable.mc_mail_ic_virus_normal;
                if (!folderInfoHolders.contains(folderInfoHolder)) {
                    folderInfoHolders.add(folderInfoHolder);
                }
            }

        }
        mFolders.clear();
        mCacheFragments.clear();
        // The pager gets every folder, not just the dropdown subset, so page positions follow the
        // incoming list.
        mFolders.addAll(folders);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        NewMessageListFragment fragment = null;
        if (position < mCacheFragments.size()) {
            fragment = mCacheFragments.get(position);
        }
        if (fragment == null) {
            FolderInfoHolder folder = mFolders.get(position);
            LocalSearch search;
            // The flagged pseudo-folder uses the flagged-message search instead of a single-folder
            // search.
            if (TextUtils.equals(folder.name, "K9Mail-FLAGGED")) {
                search = LocalSearch.newFlaggedSearch();
            } else {
                search = new LocalSearch(folder.name);
                search.addAllowedFolder(folder.name);
            }
            search.addAccountUuid(mAccount.getUuid());
            fragment = NewMessageListFragment.newInstance(search);

            // Grows the position-indexed cache with null slots so set() can reach this position.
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
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Every page from getItem is a NewMessageListFragment, so this cast holds.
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
            // Pushes the dropdown list again on every data change so it follows replaceAll.
            mMessageDropdownAdapter.setData(folderInfoHolders);
        }
    }

}
