/*
 * Lists organization nodes in a ListView. Department rows show a name and a checkbox, and user
 * rows become empty placeholder views. Subclasses decide through isChoose whether a department
 * counts as selected. A tap on the name reaches the OnClickRightOrLeft listener with isRight
 * false, and a tap on the checkbox with isRight true. The constructor registers with EventBus, so
 * destroy must be called when the adapter is discarded, and group-delete events redraw the list on
 * the main thread.
 */
package com.branoro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.events.ConnectEvent;
import com.branoro.model.OrganizationNode;
import com.yonghui.zsyh.R;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class OrganizationGroupsAdapter extends McBaseAdapter<OrganizationNode> {
    private View.OnClickListener clickListener;
    private static final int TYPE_USER = 1;
    private static final int TYPE_GROUP = 0;
    /**
     * Starts as an empty set so the contains check in getView works before setParentDepartIds is
     * called.
     */
    private  Set<String> parentDepartIds = new HashSet<>();
    public OrganizationGroupsAdapter() {
        //register EventBus
        EventBus.getDefault().register(this);
    }

    public void destroy(){
        //unregister EventBus
        EventBus.getDefault().unregister(this);
    }

    public void setParentDepartIds(Set<String> departIds){
        // Stores the caller's set by reference, and it must not be null because getView calls
        // contains on it for every unchosen department.
        this.parentDepartIds = departIds;
    }


    @Override
    public int getItemViewType(int position) {
        // Any type other than USER, including DEPART, maps to the group layout.
        OrganizationNode.NodeType type = getItem(position).getType();
        if (type == OrganizationNode.NodeType.USER) {
            return TYPE_USER;
        } else {
            return TYPE_GROUP;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep separate recycle pools, so a bare user placeholder is never handed
        // back to a group row that needs its name and checkbox fields.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == TYPE_GROUP) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_organization_groups_item, parent, false);
                holder.name_tv = (TextView) convertView.findViewById(com.branoro.wrap.R.id.name_tv);
                holder.checkbox = (CheckBox) convertView.findViewById(com.branoro.R.id.checkbox);
            } else {
                // User rows get a plain View and an empty holder, and the DEPART check below keeps
                // those null holder fields from being touched.
                convertView = new View(parent.getContext());
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrganizationNode info = getItem(position);
        if (info == null) {
            return convertView;
        }

        // Only department nodes are bound, and listeners are set on every bind so a recycled row
        // always reports its current node.
        if (info.getType() == OrganizationNode.NodeType.DEPART) {
            String departId = info.getId();
            holder.name_tv.setText(info.getName());
            holder.name_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickRightOrLeft != null) {
                        mOnClickRightOrLeft.onClick(info, v, false);
                    }
                }
            });

            // A chosen department loses its arrow and its name is disabled, and a disabled view
            // does not deliver clicks, so the name tap is not reported for it.
            boolean isCheck = isChoose(info);
            holder.checkbox.setChecked(isCheck);

            if (isCheck) {
                holder.name_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.name_tv.setEnabled(false);
            } else {
                // An unchosen department is enabled with a right arrow only when its id is in
                // parentDepartIds; otherwise it is shown plain and disabled.
                if (parentDepartIds.contains(info.getId())) {
                    holder.name_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.branoro.R.drawable.mc_ic_right_arrow, 0);
                    holder.name_tv.setEnabled(true);
                } else {
                    holder.name_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.name_tv.setEnabled(false);
                }
            }

            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickRightOrLeft != null) {
                        mOnClickRightOrLeft.onClick(info, v, true);
                    }
                }
            });


        }
        return convertView;
    }

    class ViewHolder {
        TextView name_tv;
        CheckBox checkbox;
    }

    /**
     * 判断该节点是否已选中
     */
    public abstract boolean isChoose(OrganizationNode info);

    public interface OnClickRightOrLeft {
        void onClick(OrganizationNode info, View view, boolean isRight);
    }

    private OnClickRightOrLeft mOnClickRightOrLeft;

    public void setOnClickRightOrLeft(OnClickRightOrLeft onClickRightOrLeft) {
        mOnClickRightOrLeft = onClickRightOrLeft;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectEvent.GroupDeleteEvent event) {
        // Redraws every row so that the bound states are worked out again after a group is
        // deleted.
        notifyDataSetChanged();
    }

    public void setOnRightClick(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
