/*
 * A ViewPager that moves forward one page at a time on a main-thread timer and keeps an optional
 * row of dot indicators in step with the current page. The autoScroll runnable reposts itself
 * every interval. restartScroll is the only place that schedules it, and it does so only when the
 * interval is positive and the view is attached, so initial, attaching and lifting a finger all go
 * through it. Detaching and touching down cancel the pending run. refreshOval rebuilds the dots
 * from the adapter count, and updateOval recolours them whenever a page is selected.
 */
package com.branoro.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * An auto-scrolling banner pager. initial(ms) sets the interval; setOvalLayout names the row that
 * gets one indicator per page (itemLayout inflated, the view itemId gets the focused or normal
 * background). Page clicks go to the listener set with setMyOnClickListener, with the page's
 * BannerItem as the clicked view's tag.
 */
public class BannerViewOne extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval;
    private LinearLayout ovalLayout;
    private int ovalItemLayout;
    private int ovalItemId;
    private int focusedBg;
    private int normalBg;
    private View.OnClickListener myOnClickListener;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Wraps around, so with 3 pages the order is 0, 1, 2, 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // Reposts even with one page or no adapter, so scrolling starts by itself once pages
            // arrive.
            handler.postDelayed(this, interval);
        }
    };

    public BannerViewOne(Context context) {
        this(context, null);
    }

    public BannerViewOne(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Swipes and timed turns both report here, so the dots follow either one.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateOval();
            }
        });
    }

    public void initial(long intervalMillis) {
        this.interval = intervalMillis;
        restartScroll();
    }

    public void setOvalLayout(LinearLayout ovalLayout, int itemLayout, int itemId, int focusedBg, int normalBg) {
        this.ovalLayout = ovalLayout;
        this.ovalItemLayout = itemLayout;
        this.ovalItemId = itemId;
        this.focusedBg = focusedBg;
        this.normalBg = normalBg;
        refreshOval();
    }

    public void setMyOnClickListener(View.OnClickListener listener) {
        this.myOnClickListener = listener;
    }

    View.OnClickListener getMyOnClickListener() {
        return myOnClickListener;
    }

    /**
     * Rebuilds the indicators after the page count changed.
     */
    void refreshOval() {
        if (ovalLayout == null) {
            return;
        }
        ovalLayout.removeAllViews();
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        // A single page gets no dots; with zero or one page the row stays empty.
        if (count > 1) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < count; i++) {
                ovalLayout.addView(inflater.inflate(ovalItemLayout, ovalLayout, false));
            }
        }
        updateOval();
    }

    private void updateOval() {
        if (ovalLayout == null) {
            return;
        }
        for (int i = 0; i < ovalLayout.getChildCount(); i++) {
            View dot = ovalLayout.getChildAt(i).findViewById(ovalItemId);
            if (dot != null) {
                // The dot index is matched to the page index, so dots must be added in page order,
                // as refreshOval does.
                dot.setBackgroundResource(i == getCurrentItem() ? focusedBg : normalBg);
            }
        }
    }

    private void restartScroll() {
        handler.removeCallbacks(autoScroll);
        // Removing first keeps at most one pending run, so repeated calls do not speed the scroll
        // up. Before attachment nothing is posted, and onAttachedToWindow calls this again.
        if (interval > 0 && isAttachedToWindow()) {
            handler.postDelayed(autoScroll, interval);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // no automatic turn while the user holds the banner
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(autoScroll);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            restartScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }
}
