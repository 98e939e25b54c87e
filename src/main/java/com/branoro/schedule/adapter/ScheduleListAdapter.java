/*
 * Shows the schedules of a day in a RecyclerView. setData swaps the list and redraws it. Each row
 * shows the decoded subject, a meeting or item icon, and either start and end clock times or the
 * all-day label, and a tap hands the position and the bound item to the registered listener.
 */
package com.branoro.schedule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.util.StringUtil;
import com.branoro.schedule.R;
import com.branoro.schedule.rest.result.CalendarInfoResult.DataBean.CalendarsBean.UnitsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedules of one day: icon (meeting or item), subject, start and end time or all-day.
 */
public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, UnitsBean item);
    }

    private List<UnitsBean> data = new ArrayList<>();
    private OnItemClickListener listener;

    public void setData(List<UnitsBean> data) {
        // The list is kept as given, not copied, and may be null; getItemCount reports 0 for null.
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final UnitsBean item = data.get(position);
        holder.title.setText(StringUtil.decodeUtf8(item.getSubject()));
        // Only instancetype 1 gets the meeting icon; every other value shows the item icon.
        holder.img.setImageResource(item.getInstancetype() == 1 ? R.drawable.ic_meeting : R.drawable.ic_item);
        // isallday 1 shows the all-day label and hides both times; any other value does the
        // reverse.
        boolean allDay = item.getIsallday() == 1;
        holder.allDay.setVisibility(allDay ? View.VISIBLE : View.GONE);
        holder.begin.setVisibility(allDay ? View.GONE : View.VISIBLE);
        holder.end.setVisibility(allDay ? View.GONE : View.VISIBLE);
        // Times are written even when hidden, so a recycled row never keeps an earlier schedule's
        // times.
        holder.begin.setText(clock(item.getStarttime()));
        holder.end.setText(clock(item.getEndtime()));
        // The date column of the shared row layout is always hidden in this list.
        holder.date.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the position at tap time, which can differ from the
                // bound one if rows moved; item is the UnitsBean captured when the row was bound.
                if (listener != null) listener.onItemClick(holder.getAdapterPosition(), item);
            }
        });
    }

    /** "HH:mm" of a "yyyy-MM-dd HH:mm:ss" time. */
    private static String clock(String time) {
        // Characters 11 to 15 of a "yyyy-MM-dd HH:mm:ss" value are the hour and minute, so a value
        // ending in "09:30:00" yields "09:30"; null or anything shorter than 16 characters is
        // returned unchanged.
        return time == null || time.length() < 16 ? time : time.substring(11, 16);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView img;
        final TextView title;
        final TextView begin;
        final TextView end;
        final TextView allDay;
        final TextView date;

        ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            title = itemView.findViewById(R.id.title);
            begin = itemView.findViewById(R.id.tv_beginTime);
            end = itemView.findViewById(R.id.tv_endTime);
            allDay = itemView.findViewById(R.id.tv_allDay);
            date = itemView.findViewById(R.id.tv_date);
        }
    }
}
