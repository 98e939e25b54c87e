/*
 * Each list position is one ContactGroupInfo, which serves both as a member row and, through
 * getHeaderId, as part of its group's header; neighbouring rows with the same group name share one
 * header. A group counts as empty when it has neither a contact entry nor a uid, and getView and
 * getHeaderView both use that test. Rows and headers reuse convertView and set every listener
 * again, so a recycled view never keeps an earlier row's actions. setData only replaces the list
 * and does not notify the view.
 */
package com.branoro.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.activity.VCardActivity;
import com.branoro.model.ContactGroupInfo;
import com.branoro.model.OrganizationUser;
import com.yonghui.zsyh.R;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Rows of the contacts tab: one per group member, under a sticky header per group (name and
 * member count, with the expand arrow group_icon). A group without members has one row holding
 * only its name, drawn as "no contacts". Tapping a member opens the card; a long press asks the
 * OnContactDelListener to delete it.
 */
public class ContactGroupAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context context;
    /**
     * Never null: setData turns null into an empty list.
     */
    private List<ContactGroupInfo> datas = new ArrayList<>();
    private OnContactDelListener onContactDelListener;

    public ContactGroupAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ContactGroupInfo> data) {
        // The list is stored, not copied, so later changes the caller makes to it show on the next
        // redraw.
        this.datas = data == null ? new ArrayList<>() : data;
    }

    public List<ContactGroupInfo> getDatas() {
        return datas;
    }

    public void setOnContactDelListener(OnContactDelListener listener) {
        this.onContactDelListener = listener;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public ContactGroupInfo getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_contact_group_item, parent, false);
        }
        TextView name = convertView.findViewById(R.id.contact_name);
        final ContactGroupInfo info = getItem(position);
        final OrganizationUser user = info.getContactEntry();
        // Empty-group row: both listeners are cleared because convertView may come from a member
        // row.
        if (user == null && TextUtils.isEmpty(info.getUid())) {
            name.setText(R.string.contact_group_no_member);
            convertView.setOnClickListener(null);
            convertView.setOnLongClickListener(null);
            return convertView;
        }
        // Falls back to the uid when there is no entry or its cn is empty.
        name.setText(user != null && !TextUtils.isEmpty(user.getCn()) ? user.getCn() : info.getUid());
        convertView.setOnClickListener(v -> {
            Intent intent = new Intent(context, VCardActivity.class);
            intent.putExtra("uid", info.getUid());
            intent.putExtra("appkey", info.getAppkey());
            context.startActivity(intent);
        });
        convertView.setOnLongClickListener(v -> {
            if (onContactDelListener != null) {
                // Passes the position captured when the row was bound.
                onContactDelListener.delContact(info, position);
            }
            // Returning true keeps the long press from also firing the click.
            return true;
        });
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_contact_group_header, parent, false);
        }
        ContactGroupInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.group_name)).setText(info.getGroupName());
        // Same empty test as getView, so an empty group shows 0 whatever getGroupCount returns.
        boolean hasMembers = info.getContactEntry() != null || !TextUtils.isEmpty(info.getUid());
        ((TextView) convertView.findViewById(R.id.group_count)).setText(String.valueOf(hasMembers ? info.getGroupCount() : 0));
        ImageView icon = convertView.findViewById(R.id.group_icon);
        // Always the expand icon; nothing here switches it to another state.
        icon.setImageResource(R.drawable.mc_ic_expand_bottom);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        String groupName = getItem(position).getGroupName();
        // The header id is the group name's hash, and a null name gives 0. Neighbouring groups
        // with equal names or colliding hashes would therefore share one header.
        return groupName == null ? 0 : groupName.hashCode();
    }

    public interface OnContactDelListener {
        void delContact(ContactGroupInfo info, int position);
    }
}
