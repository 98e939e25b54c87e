/*
 * Adapts a growing list of LMData to rows of the item_lm_received layout, reusing recycled views.
 * Callers append pages with addData and must notify afterwards, while clearData empties the list
 * and notifies itself.
 */
package com.branoro.luckymoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.model.LMData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of red packets: the sender (or the greeting of one's own), the time and the amount, the
 * best luck marked.
 */
public class ReceivedListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<LMData> data = new ArrayList<>();

    public ReceivedListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends without notifying; a null page is ignored.
     */
    public void addData(List<LMData> list) {
        if (list != null) {
            data.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public LMData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the packets' rids.
        return data.get(position).getRid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is rebound in full below, so no field keeps an old row's value.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_lm_received, parent, false);
        // The name falls back to the greeting when the row has no sender name.
        LMData item = data.get(position);
        ((TextView) view.findViewById(R.id.lm_item_name)).setText(item.getSendName() != null ? item.getSendName() : item.getGreeting());
        ((TextView) view.findViewById(R.id.lm_item_time)).setText(item.getCreateTime());
        ((TextView) view.findViewById(R.id.lm_item_amount)).setText(StringUtil.formatDecimal(item.getAmount()));
        // Set both ways so a recycled row never keeps a stale best-luck marker.
        view.findViewById(R.id.lm_item_best).setVisibility(item.isBestLuck() ? View.VISIBLE : View.GONE);
        return view;
    }
}
