/*
 * Shows the nodes of an organization path as a horizontal row of titles in a RecyclerView. The
 * first title has no leading arrow, and only the last title shows the underline that marks the
 * current level. setData copies the given nodes but does not notify the adapter. A title tap gives
 * the listener the row's adapter position.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.model.OrganizationNode;
import com.yonghui.zsyh.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrganizationTitleAdapterHolder extends RecyclerView.Adapter<OrganizationTitleAdapterHolder.ViewHolder> {
    Context context;
    private List<OrganizationNode> mNodeList;

    public OrganizationTitleAdapterHolder(Context context) {
        this.context = context;
        this.mNodeList = new ArrayList<>();
    }

    public void setData(Collection<OrganizationNode> data) {
        mNodeList.clear();
        if(data != null)
            mNodeList.addAll(data);
    }

    public void clearData() {
        mNodeList.clear();
    }

    public List<OrganizationNode> getData() {
        return mNodeList;
    }

    @Override
    public OrganizationTitleAdapterHolder.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_organization_title_list_item, viewGroup, false);
        // Replaces the inflated layout params so each title is only as wide as its text and fills
        // the row's height, which lets titles sit side by side.
        convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final OrganizationNode info = mNodeList.get(i);
        if (info == null) {
            return;
        }
        // A node with an empty name shows the fixed string resource instead.
        if (TextUtils.isEmpty(info.getName())) {
            viewHolder.title_tv.setText(context.getString(R.string.midea));
        } else {
            viewHolder.title_tv.setText(info.getName());
        }
        // With 3 nodes, position 0 has no arrow, positions 1 and 2 show arrows, and only position
        // 2 shows the underline.
        boolean isSelected = getItemCount()-1 == i;
        viewHolder.arrow.setVisibility(i == 0 ? View.GONE :View.VISIBLE);
        viewHolder.line.setVisibility(isSelected ? View.VISIBLE :View.GONE);
    }

    @Override
    public int getItemCount() {
        return mNodeList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title_tv;
        View  line , arrow;

        public ViewHolder(View convertView) {
            super(convertView);
            title_tv = (TextView) convertView.findViewById(com.branoro.wrap.R.id.title_tv);
            arrow = convertView.findViewById(R.id.arrow);
            line  = convertView.findViewById(R.id.line);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout
                        // is changing, and the listener receives that value unchanged.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
