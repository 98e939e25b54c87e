package com.branoro.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarezo.util.ToastUtils;
import com.branoro.activity.WebActivity;
import com.branoro.waitdo.ToDoVo;
import com.yonghui.zsyh.R;

import java.util.ArrayList;
import java.util.List;

public class WaitDoMessageAdapter extends RecyclerView.Adapter<WaitDoMessageAdapter.ViewHolder> {

    private List<ToDoVo> dataList;
    private Context mContext;

    /**
     * A null dataList is stored as null. getItemCount swaps in an empty list before any row is
     * bound.
     */
    public WaitDoMessageAdapter(Context context, List<ToDoVo> dataList) {
        mContext = context;
        this.dataList = dataList;
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_wait_do_message_layout, null);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The click listener is set on every bind, so a recycled row opens the link of the entry
        // it now shows.
        final ToDoVo toDoVo = dataList.get(position);
        holder.contentView.setText(toDoVo.subject);
        holder.dateTv.setText(toDoVo.createTime);
        holder.userName.setText(toDoVo.creatorName);
        holder.typeTv.setText(toDoVo.moduleName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prefix test accepts both http and https links. An empty link, or one
                // starting with "www", shows the toast instead.
                if (!TextUtils.isEmpty(toDoVo.link) && toDoVo.link.startsWith("http")) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    // Passes the link, the module name as title and a privacy flag of true as
                    // extras under these keys.
                    intent.putExtra("url", toDoVo.link);
                    intent.putExtra("title", toDoVo.moduleName);
                    intent.putExtra("privacy", true);
                    mContext.startActivity(intent);
                } else {
                    ToastUtils.showShort(mContext, "链接有问题");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Replacing null here also covers onBindViewHolder, which reads dataList directly.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        return dataList.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView contentView;
        TextView dateTv;
        TextView userName;
        TextView typeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.item_wait_do_message_content);
            userName = (TextView) itemView.findViewById(R.id.item_wait_do_message_user);
            dateTv = (TextView) itemView.findViewById(R.id.item_wait_do_message_date);
            typeTv = (TextView) itemView.findViewById(R.id.item_wait_do_message_type);

        }
    }

}
