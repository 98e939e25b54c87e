/*
 * Renders one calendar day cell per CalendarBean. It reuses or inflates the item_calendar layout,
 * writes the day number and styles today apart from other days. It also shows a status marker when
 * the map given to setData holds a non-null entry under the bean's string form.
 */
package com.branoro.schedule.adapter;

import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.schedule.R;
import com.branoro.schedule.widget.calendarexaple.CalendarBean;
import com.branoro.schedule.widget.calendarexaple.ICalendarAdapter;

/**
 * @FileName: com.branoro.schedule.adapter.CalendarAdapter
 */

public class CalendarAdapter<T> implements ICalendarAdapter {
    /**
     * Keyed by CalendarBean.toString(). Only whether a key maps to a non-null value matters; the T
     * values are never read here.
     */
    private ArrayMap<String, T> mData;

    @Override
    public View getView(View convertView, ViewGroup parentView, CalendarBean bean) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parentView.getContext())
                    .inflate(R.layout.item_calendar, parentView, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.text);
        View status = convertView.findViewById(R.id.status);

        text.setText(String.valueOf(bean.day));

        if (bean.isToday()) {
            text.setBackgroundResource(R.drawable.background_select_item);
            text.setTextColor(0xFFFFFFFF);
        } else {
            // Selected cells get opaque white text. Otherwise a nonzero mothFlag picks the grey
            // shade and zero picks black.
            text.setTextColor(convertView.isSelected() ? 0xFFFFFFFF
                    : bean.mothFlag != 0 ? 0xFF9299A1 : 0xFF000000);
            text.setBackgroundResource(R.drawable.background_item);
        }

        // While mData is null the status view is not touched, so a recycled cell keeps whatever
        // visibility it last had.
        if (mData != null) {
            status.setVisibility(mData.get(bean.toString()) != null ? View.VISIBLE : View.INVISIBLE);
        }

        return convertView;
    }

    public void setData(ArrayMap<String, T> data) {
        mData = data;
    }

}
