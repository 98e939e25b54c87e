package com.branoro.schedule.widget.calendarexaple;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One month page: 6 weeks of 7 day cells, one of them selected.
 */
public class CalendarView extends ViewGroup {

    public interface OnItemClickListener {
        /** A cell that is no longer selected because another page took the selection. */
        void resetView(View view);

        /** The cell that was selected, just before another one of this page is. */
        void beforeItemChange(View view, int position, CalendarBean bean);

        void onItemClick(View view, int position, CalendarBean bean);
    }

    private final CalendarBean[] cells;
    private ICalendarAdapter adapter;
    private OnItemClickListener listener;
    private int selected = -1;

    public CalendarView(Context context, int year, int moth) {
        super(context);
        cells = CalendarBean.monthCells(year, moth);
    }

    public void setAdapter(ICalendarAdapter adapter, OnItemClickListener listener) {
        this.adapter = adapter;
        this.listener = listener;
        for (int i = 0; i < cells.length; i++) {
            final int position = i;
            View cell = adapter.getView(null, this, cells[i]);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            addView(cell);
        }
    }

    /** Redraws each cell through the adapter (e.g. after the schedules changed). */
    public void refresh() {
        for (int i = 0; i < cells.length; i++) {
            adapter.getView(getChildAt(i), this, cells[i]);
        }
    }

    /** Selects today when it is on this page's month, else the month's first day. */
    public void selectDefault() {
        int first = -1;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].mothFlag == 0 && cells[i].isToday()) {
                select(i);
                return;
            }
            if (first < 0 && cells[i].mothFlag == 0) first = i;
        }
        select(first);
    }

    public void select(int position) {
        if (selected >= 0 && selected != position) {
            getChildAt(selected).setSelected(false);
            if (listener != null) listener.beforeItemChange(getChildAt(selected), selected, cells[selected]);
        }
        selected = position;
        View cell = getChildAt(position);
        cell.setSelected(true);
        if (listener != null) listener.onItemClick(cell, position, cells[position]);
    }

    /** Drops the selection when another page is shown. */
    public void clearSelection() {
        if (selected >= 0) {
            getChildAt(selected).setSelected(false);
            if (listener != null) listener.resetView(getChildAt(selected));
            selected = -1;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = width / 7;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        setMeasuredDimension(width, cell * 6);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = (r - l) / 7;
        for (int i = 0; i < getChildCount(); i++) {
            int x = (i % 7) * cell;
            int y = (i / 7) * cell;
            getChildAt(i).layout(x, y, x + cell, y + cell);
        }
    }
}
