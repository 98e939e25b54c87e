/*
 * setData copies the given folders into the adapter's own list, where null just clears it, and
 * then refreshes. getView draws each folder as one TextView with its icon at the start. Item ids
 * are just positions, so they don't follow a folder across setData calls.
 */
package com.drarezo.mail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarezo.mail.activity.FolderInfoHolder;

import java.util.ArrayList;
import java.util.List;

/** The mail home's folder dropdown: each folder's icon and name (the folders MessagePagerNewAdapter picks for it). */
public class MessageDropdownNewAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<FolderInfoHolder> mFolders = new ArrayList<>();

    public MessageDropdownNewAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<FolderInfoHolder> folders) {
        // Copied, so later changes to the caller's list don't reach the dropdown until setData is
        // called again.
        mFolders.clear();
        if (folders != null) {
            mFolders.addAll(folders);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFolders.size();
    }

    @Override
    public FolderInfoHolder getItem(int position) {
        return mFolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only when it is a TextView; otherwise builds a new one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        // 12 dp in pixels, for example 36 px at density 3.0; used for both the padding and the gap
        // before the icon.
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setCompoundDrawablePadding(padding);
        FolderInfoHolder folder = getItem(position);
        view.setText(folder.displayName);
        // An iconRes of 0 leaves the start drawable empty.
        view.setCompoundDrawablesWithIntrinsicBounds(folder.iconRes, 0, 0, 0);
        return view;
    }
}
