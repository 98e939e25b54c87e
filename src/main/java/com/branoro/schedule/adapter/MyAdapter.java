/*
 * Binds schedule entries to list rows, showing the title, an icon chosen by instance type, either
 * start and end clock times or an all-day label, and a date header. Start and end strings are cut
 * at the first space and the last colon, so they must hold a day part, a space and a time with
 * seconds. The date header appears only on the first row and on rows whose start day differs from
 * the previous row's. Entries are grouped under one header per day only if the list is already
 * ordered by start day. getWeekday turns the day part into a date-plus-weekday label.
 */
package com.branoro.schedule.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.util.StringUtil;
import com.branoro.schedule.R;
import com.branoro.schedule.rest.result.ScheduleResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyAdapter extends MdBaseAdapter<ScheduleResult.DataBean.CalendarsBean> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The ViewHolder built when a row is first inflated is stored as the view's tag and
        // fetched back for recycled rows, so child lookups run once per row view.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView  = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_item, null);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            viewHolder.tvBeginTime = (TextView) convertView.findViewById(R.id.tv_beginTime);
            viewHolder.tvEndTime = (TextView) convertView.findViewById(R.id.tv_endTime);
            viewHolder.tvAllDay = (TextView) convertView.findViewById(R.id.tv_allDay);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ScheduleResult.DataBean.CalendarsBean result = getItem(position);
        if (result != null) {
            String beginDate = result.getStarttime();
            String endDate = result.getEndtime();


            // The day part is everything before the first space. The time part runs from just
            // after that space up to the last colon, so a time of 09:30:00 becomes 09:30. A string
            // without a space or colon makes substring throw.
            String beginDay = beginDate.substring(0,beginDate.indexOf(" "));
            String beginTime = beginDate.substring(beginDate.indexOf(" ") + 1, beginDate.lastIndexOf(":"));

            String endDay = endDate.substring(0,endDate.indexOf(" "));
            String endTime = endDate.substring(endDate.indexOf(" ")+1,endDate.lastIndexOf(":"));

            // An isallday value of 1 hides both clock times and shows the all-day label; any other
            // value shows the times. Both branches set all three visibilities because a recycled
            // row may have been bound for the other case.
            if (result.getIsallday() == 1) {
                viewHolder.tvAllDay.setVisibility(View.VISIBLE);
                viewHolder.tvBeginTime.setVisibility(View.GONE);
                viewHolder.tvEndTime.setVisibility(View.GONE);
            } else {
                viewHolder.tvAllDay.setVisibility(View.GONE);
                viewHolder.tvBeginTime.setVisibility(View.VISIBLE);
                viewHolder.tvEndTime.setVisibility(View.VISIBLE);
                viewHolder.tvBeginTime.setText(beginTime);
                viewHolder.tvEndTime.setText(endTime);
            }
            // Position 0 always shows the header. Later rows compare their day text exactly with
            // the previous item's, and hide the header when the two match.
            if (position == 0) {
                viewHolder.tvDate.setVisibility(View.VISIBLE);
                viewHolder.tvDate.setText(getWeekday(beginDay));
            } else {
                ScheduleResult.DataBean.CalendarsBean lastDate = getItem(position - 1);
                String beginDate1 = lastDate.getStarttime();
                String beginDay2 = beginDate1.substring(0, beginDate1.indexOf(" "));
                if (beginDay.equals(beginDay2)) {
                    viewHolder.tvDate.setVisibility(View.GONE);
                } else {
                    viewHolder.tvDate.setVisibility(View.VISIBLE);
                    viewHolder.tvDate.setText(getWeekday(beginDay));
                }
            }

            //titleTv
            viewHolder.tvTitle.setText(StringUtil.decodeUtf8(result.getSubject()));
            // Instance type 1 gets the meeting icon; every other value falls back to the generic
            // item icon.
            int docType = result.getInstancetype();
            if (docType == 1) {
                viewHolder.img.setImageResource(R.drawable.ic_meeting);
            } else {
                viewHolder.img.setImageResource(R.drawable.ic_item);
            }
        }
        return convertView;
    }

    /**
     * format1 parses the day part. format2 renders the same date followed by two spaces and the
     * default locale's short weekday name, from pattern E.
     */
    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd  E");
    /**
     * Parses the day text with format1 and re-renders it with format2, so the result is the input
     * date with the weekday appended.
     */
    public String getWeekday(String date){//必须yyyy-MM-dd

        Date date1 = null;
        try {
            date1 = format1.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String weeks = "";
        weeks = format2.format(date1);
        return weeks;
    }



    /**
     * Caches one inflated row's child views; an instance is stored in each row view's tag.
     */
    static final class ViewHolder {
        ImageView img;
        TextView tvTitle;
        TextView tvBeginTime;
        TextView tvEndTime;
        TextView tvAllDay;
        TextView tvDate;
    }
}
