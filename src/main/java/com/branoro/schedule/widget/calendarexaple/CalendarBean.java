package com.branoro.schedule.widget.calendarexaple;

import java.util.Calendar;
import java.util.Locale;

/**
 * One day cell of the month calendar. moth is 1-based; mothFlag is -1 for a day of the month
 * before, 1 for one of the month after, 0 for the shown month.
 */
public class CalendarBean {
    public int year;
    public int moth;
    public int day;
    public int mothFlag;

    public CalendarBean(int year, int moth, int day) {
        this.year = year;
        this.moth = moth;
        this.day = day;
    }

    public boolean isToday() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) + 1 == moth
                && now.get(Calendar.DAY_OF_MONTH) == day;
    }

    /** The 42 cells (6 weeks from Sunday) that show the month moth (1-based) of year. */
    public static CalendarBean[] monthCells(int year, int moth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, moth - 1, 1);
        c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        CalendarBean[] cells = new CalendarBean[42];
        for (int i = 0; i < cells.length; i++) {
            CalendarBean bean = new CalendarBean(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            bean.mothFlag = Integer.compare(bean.year * 12 + bean.moth, year * 12 + moth);
            cells[i] = bean;
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return cells;
    }

    /** The day as "yyyy-MM-dd", the key of the schedules of that day. */
    @Override
    public String toString() {
        return String.format(Locale.US, "%d-%02d-%02d", year, moth, day);
    }
}
