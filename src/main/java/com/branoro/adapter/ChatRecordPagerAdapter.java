/*
 * Feeds the chat record pager one fragment per tab for the chat given by sid. The tab titles and
 * the tab count come from the chat_record_tabs string array.
 */
package com.branoro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.branoro.fragment.ChatRecordAllFragment;
import com.branoro.fragment.ChatRecordFileFragment;
import com.branoro.fragment.ChatRecordImageFragment;
import com.branoro.fragment.ChatRecordLinkFragment;
import com.yonghui.zsyh.R;

public class ChatRecordPagerAdapter extends FragmentPagerAdapter {

    private String[] tabs;
    private String mSid;
    private String mName;

    public ChatRecordPagerAdapter(AppCompatActivity context, String sid) {
        super(context.getSupportFragmentManager());
        // The array length sets the tab count, so every fragment type appears only if the array
        // has at least four entries.
        tabs = context.getResources().getStringArray(R.array.chat_record_tabs);
        mSid = sid;
    }

    /**
     * Must be set before the first tab is created. FragmentPagerAdapter calls getItem only for
     * fragments not yet in the FragmentManager, so a name set later doesn't reach an existing
     * fragment.
     */
    public void setName(String name) {
        this.mName = name;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Position 0 gets all records together with the name, 1 gets images, 2 gets files, and any
        // higher position gets links.
        switch (position) {
            case 0:
                fragment = ChatRecordAllFragment.newInstance(mSid, mName);
                break;
            case 1:
                fragment = ChatRecordImageFragment.newInstance(mSid);
                break;
            case 2:
                fragment = ChatRecordFileFragment.newInstance(mSid);
                break;
            default:
                fragment = ChatRecordLinkFragment.newInstance(mSid);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }
}
