/*
 * Shows a list of organization nodes in a RecyclerView, one name per row, using the chooser item
 * layout. setData and clearData only change the backing list and never call notifyDataSetChanged,
 * so callers must notify the adapter themselves after changing data. A tap on any row goes to the
 * listener set through setOnItemClickListener, along with that row's position.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.model.OrganizationNode;
import com.yonghui.zsyh.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrganizationDeptHorizontalAdapter extends RecyclerView.Adapter<OrganizationDeptHorizontalAdapter.ViewHolder> {

    Context context;
    SidManager property;
    LayoutInflater inflater;
    List<OrganizationNode> mDatas;
    public OrganizationDeptHorizontalAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        property = MIMClient.getManager(SidManager.class);
        mDatas = new ArrayList<>();
    }

    /**
     * Clears before copying, so a null collection leaves the adapter empty rather than keeping old
     * entries.
     */
    public void setData(Collection<OrganizationNode> datas){
        mDatas.clear();
        if(datas != null){
            mDatas.addAll(datas);
        }
    }

    public void clearData(){
        mDatas.clear();
    }

    /**
     * Returns the backing list itself, so callers that change it change what the adapter shows,
     * and they must notify the adapter afterwards.
     */
    public List<OrganizationNode> getDatas(){
        return mDatas;
    }
    @Override
    public OrganizationDeptHorizontalAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inflater.inflate(R.layout.view_chooser_groups_item,viewGroup,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        OrganizationNode info = mDatas.get(i);
        // A null entry is skipped and the row keeps whatever text it was last bound with.
        if(info == null){
            return;
        }
        viewHolder.name_tv.setText(info.getName());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name_tv;
        View del;
        public ViewHolder(View itemView) {
            super(itemView);
            name_tv = (TextView) itemView.findViewById(com.branoro.wrap.R.id.name_tv);
            del = itemView.findViewById(R.id.del);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored until a listener has been set.
                    if(onItemClickListener != null){
                        onItemClickListener.onItemClick(v,getPosition());
                    }
                }
            });
        }
    }

    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public interface OnItemClickListener{
        void onItemClick(View view ,int position);
    }
}
