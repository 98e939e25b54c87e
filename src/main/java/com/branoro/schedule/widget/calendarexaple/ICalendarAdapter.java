package com.branoro.schedule.widget.calendarexaple;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes (or refreshes, when convertView is given) the view of one day cell.
 */
public interface ICalendarAdapter {
    View getView(View convertView, ViewGroup parentView, CalendarBean bean);
}
