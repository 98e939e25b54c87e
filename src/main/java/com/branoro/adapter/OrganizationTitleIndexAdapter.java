/*
 * Lists the nodes of an organization path as titles in a ListView. The last item is treated as the
 * current one: it gets blue text and a visible left marker, and all the others are gray with the
 * marker hidden. A node with an empty name shows a fixed string resource.
 */
package com.branoro.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.model.OrganizationNode;
import com.yonghui.zsyh.R;

public class OrganizationTitleIndexAdapter extends McBaseAdapter<OrganizationNode> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_organization_index_title_list_item, parent, false);
            holder.title = (TextView) convertView.findViewById(com.branoro.R.id.title);
            holder.left = convertView.findViewById(com.branoro.R.id.left);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrganizationNode info = getItem(position);
        // A null item returns the view without rebinding it, so it keeps its previous content.
        if (info == null) {
            return convertView;
        }
        if (TextUtils.isEmpty(info.getName())) {
            holder.title.setText(parent.getContext().getString(R.string.midea));
        } else {
            holder.title.setText(info.getName());
        }
        // With 4 items only position 3 is treated as current; after an item is added, the previous
        // last item turns gray on its next bind.
        boolean isSeleced = getCount() - 1 == position;
        holder.title.setTextColor(isSeleced ? parent.getContext().getResources().getColor(com.branoro.R.color.blue) : parent.getContext().getResources().getColor(com.branoro.R.color.gray));
        holder.left.setVisibility(isSeleced ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        View left;
    }

}
