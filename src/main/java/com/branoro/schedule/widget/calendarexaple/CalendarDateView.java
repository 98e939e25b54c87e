/*
 * A ViewPager of month pages centred on the current month. Position MONTHS is this month, and each
 * step away from it is one month earlier or later. The pager adapter builds a CalendarView per
 * position and keeps the live pages in a SparseArray, so selection changes and refreshes can reach
 * them. On a page change, the page left loses its selection and the new page picks its default
 * day. Pages read the click listener when they are built, so set it before setAdapter to reach
 * every page.
 */
package com.branoro.schedule.widget.calendarexaple;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

/**
 * The month calendar: one CalendarView page per month, swiped left and right, opening on this
 * month. Showing a page selects its default day (today or the first).
 */
public class CalendarDateView extends ViewPager {
    /** Pages before and after this month. */
    private static final int MONTHS = 600;

    /**
     * Holds only the instantiated pages; destroyItem removes them, so refresh and selection never
     * touch discarded views.
     */
    private final SparseArray<CalendarView> pages = new SparseArray<>();
    private ICalendarAdapter adapter;
    private CalendarView.OnItemClickListener listener;
    /**
     * Starts at MONTHS to match the initial setCurrentItem, so the first page built as the shown
     * one selects its default day itself.
     */
    private int shown = MONTHS;

    public CalendarDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The outgoing page is cleared before shown moves, so at most one page holds a
                // selection.
                CalendarView old = pages.get(shown);
                if (old != null) old.clearSelection();
                shown = position;
                CalendarView page = pages.get(position);
                // A page not yet built is skipped here; instantiateItem selects its default day
                // when it appears.
                if (page != null) page.selectDefault();
            }
        });
    }

    public void setOnItemClickListener(CalendarView.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setAdapter(ICalendarAdapter calendarAdapter) {
        adapter = calendarAdapter;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // MONTHS pages on each side plus the current month, which gives 1201 pages, or 50
                // years either way.
                return MONTHS * 2 + 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Calendar c = Calendar.getInstance();
                // Working from the 1st keeps the day valid in every target month; for example,
                // position 598 gives the 1st of the month two months back.
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.MONTH, position - MONTHS);
                // Calendar.MONTH is 0-based, while CalendarView takes a 1-based month.
                CalendarView page = new CalendarView(getContext(), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
                page.setAdapter(adapter, listener);
                container.addView(page);
                pages.put(position, page);
                if (position == shown) page.selectDefault();
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                pages.remove(position);
            }
        });
        // Opens on the current month without a scroll animation.
        setCurrentItem(MONTHS, false);
    }

    /** Redraws the cells of the pages that exist (the schedules they mark changed). */
    public void notifyDataSetChanged() {
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).refresh();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is six rows of square cells. For example, a width of 700 gives 100 per cell
        // and a height of 600, matching CalendarView's own measure.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width / 7 * 6, MeasureSpec.EXACTLY));
    }
}
