/*
 * Supplies the contact rows, their sticky letter headers and the section lookup for the contact
 * picker. It works directly on the list passed to its constructor, so changes the activity makes
 * to that list appear after notifyDataSetChanged. Sections, header IDs and position lookups all
 * come from each model's letters string, so headers group correctly only when the list is sorted
 * by that key.
 */
package com.melletix.k9.midea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melletix.k9.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
    private LayoutInflater mInflater;
    private ArrayList<ContactSortModel> mDatas = new ArrayList<>();

    public ContactsAdapter(Context context, ArrayList<ContactSortModel> models) {
        // This keeps the caller's list rather than a copy, which is why the activity can fill it
        // after construction.
        mDatas = models;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public ContactSortModel getItem(int position) {
        // Positions outside the list return null instead of throwing.
        return position >= 0 && position < mDatas.size() ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New row views get a ViewHolder stored in their tag, so recycled views skip the
        // findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mail_item_contacts, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.name);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.number);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactSortModel mContact = getItem(position);
        if(mContact != null) {
            String name = mContact.getSortModel().getName();
            holder.tvName.setText(name);
            holder.tvNumber.setText(mContact.getNumber());
        }
        // The checkbox is set on every bind, so a recycled view never keeps a previous row's
        // checked state.
        holder.checkBox.setChecked(mContact.isChecked());

        return convertView;
    }

    static class ViewHolder {
        TextView tvFirstName;
        TextView tvName;
        TextView tvNumber;
        CheckBox checkBox;
    }

    //返回每一项的首字母作为分区
    @Override
    public Object[] getSections() {
        return getSectionLetters();
    }

    /**
     * Returns one entry per row, not one per distinct letter, so repeated letters appear
     * repeatedly.
     */
    private String[] getSectionLetters() {
        String[] letters = new String[mDatas.size()];
        for (int i = 0; i < mDatas.size(); i++) {
            letters[i] = getItem(i).getSortModel().getLetters();
        }
        return letters;
    }

    //根据ListView的当前位置获取分类的首字母的char ascii值
    public int getSectionForPosition(int position) {
        // Returns the character code of the row's first letter; for example, "Z" gives 90.
        return mDatas.get(position).getSortModel().getLetters().charAt(0);
    }


    //根据分类的首字母获取其第一次出现该首字母的位置
    @Override
    public int getPositionForSection(int sectionIndex) {
        // '#' maps to the top of the list; any other code matches the first row whose letter
        // starts with it, and -1 means no row matches.
        if (sectionIndex == '#') return 0;
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).getSortModel().getLetters().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.mail_view_contacts_header, parent, false);
            holder.index = (TextView) convertView.findViewById(R.id.index);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        //设置索引值
        ContactSortModel module = getItem(position);
        SortModel np = module.getSortModel();
        holder.index.setText(np.getLetters());
        return convertView;
    }

    @Override
    public long getHeaderId(int i) {
        ContactSortModel module = getItem(i);
        SortModel np = module.getSortModel();
        // Rows whose letters start with the same character share a header ID. For example, letters
        // "A", "A", "B" give IDs 65, 65, 66, so the first two rows sit under one sticky header.
        return np.getLetters().charAt(0);
    }

    /**
     * Used by the sidebar. It compares the whole letters string rather than one character; "#"
     * returns 0, and -1 means no row has that letter.
     */
    public int getPositionForSection(String sectionIndex) {
        if ("#".equals(sectionIndex)) return 0;
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).getSortModel().getLetters().equals(sectionIndex)) {
                return i;
            }
        }
        return -1;
    }

    static class HeaderViewHolder {
        TextView index;
    }


}
