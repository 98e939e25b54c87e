/*
 * Shows service search results as one header row followed by one row per ServiceInfo, with icons
 * loaded through Glide and cropped to circles. Position 0 is always the header, and position p
 * shows the service at p - 1. The header appears only when there is at least one service. Each
 * bound row sets its holder's dividerType for GroupDividerItemDecoration: FULL for the last row,
 * BEGIN for the others.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.SearchResultHolder;
import com.branoro.adapter.holder.ServiceSearchHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.glide.GlideApp;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.widget.GroupDividerItemDecoration;
import com.yonghui.zsyh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务搜索
 *
 */

public class ServiceSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MergeAdapter.Call {
    protected static final int VIEW_TYPE_CONTENT = 0;
    protected static final int VIEW_TYPE_HEADER = 1;

    /**
     * Starts empty so getItemCount and clear work before setData is called.
     */
    private List<ServiceInfo> services = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new SearchResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_search_result_header, parent, false));
        } else {
            return new ServiceSearchHolder(LayoutInflater.from(parent.getContext()).inflate(com.branoro.wrap.R.layout.view_service_list_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchResultHolder) {
            ((SearchResultHolder) holder).label.setText(com.branoro.wrap.R.string.service);
        } else {
            ServiceSearchHolder vh = (ServiceSearchHolder) holder;
            // Position 1 shows the first service because row 0 is the header.
            final ServiceInfo info = services.get(position - 1);
            vh.name_tv.setText(info.getTitle());
            vh.summary_tv.setText(info.getSummary());

            GlideApp.with(vh.itemView.getContext())
                    .load(info.getIcon())
                    .placeholder(com.branoro.wrap.R.drawable.appicon)
                    .circleCrop()
                    .into(vh.icon_iv);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(info);
                }
            });
            // The last service row sits at position services.size(). With 3 services, rows 1 and 2
            // get BEGIN and row 3 gets FULL. It is set on every bind because holders are recycled
            // between rows.
            if (position == services.size()) {
                vh.dividerType = GroupDividerItemDecoration.Type.FULL;
            } else {
                vh.dividerType = GroupDividerItemDecoration.Type.BEGIN;
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is added for the header when the list is not empty: 3 services give 4
        // rows. An empty list gives 0, so no lone header shows.
        return services == null ? 0 : services.size() == 0 ? 0 : (services.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        }
        return VIEW_TYPE_CONTENT;
    }

    /**
     * Null becomes an empty list so later calls never meet null. The given list is held, not
     * copied.
     */
    public void setData(List<ServiceInfo> services) {
        if (services == null) {
            services = new ArrayList<>();
        }
        this.services = services;
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        // Empties the held list in place. When it came from setData, the caller's own list is
        // emptied too.
        this.services.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(ServiceInfo info);
    }
}
