/*
 * Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout, a pull-to-refresh layout that no
 * package registry serves. Written from its callers (AppFragment, WaitDoMessageFragment): only the
 * members they use. A vertical LinearLayout: a header above the content view from the layout file
 * and a load-more strip below it. Dragging the content down at its top refreshes; dragging it up
 * at its bottom loads more.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    /** Pixels the finger must travel for each pixel the header opens. */
    private static final float FRICTION = 2f;

    private final int threshold;
    private final int touchSlop;
    private ClassicsHeader header;
    private final TextView footer;
    private View content;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableOverScrollBounce = true;
    private boolean enableOverScrollDrag;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loading;
    private boolean dragging;
    private boolean fromTop;
    private float downY;
    /** Header height opened by a nested scroll (a list dragged down past its top). */
    private int nestedPulled;
    private final Runnable closeHeader = new Runnable() {
        @Override
        public void run() {
            setHeight(header, 0);
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setText("Loading...");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
            // The content takes the height the header and footer leave.
            content.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        if (header == null) {
            setRefreshHeader(new ClassicsHeader(getContext()));
        }
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void setRefreshHeader(ClassicsHeader newHeader) {
        if (header != null) {
            removeView(header);
        }
        header = newHeader;
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, refreshing ? threshold : 0));
    }

    public void setEnableRefresh(boolean enable) {
        this.enableRefresh = enable;
    }

    public void setEnableLoadMore(boolean enable) {
        this.enableLoadMore = enable;
    }

    /** Whether a fling bounces at the ends; the stand-in has no bounce, so it is only kept. */
    public void setEnableOverScrollBounce(boolean enable) {
        this.enableOverScrollBounce = enable;
    }

    /** Whether the content may be dragged past its ends with refresh and load-more both off. */
    public void setEnableOverScrollDrag(boolean enable) {
        this.enableOverScrollDrag = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.refreshListener = listener;
        this.loadMoreListener = listener;
    }

    /** Opens the header and starts a refresh as a pull would; false when none could start. */
    public boolean autoRefresh() {
        if (!enableRefresh || refreshing || loading || header == null) {
            return false;
        }
        startRefresh();
        return true;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void finishRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        int delay = header.onFinish();
        if (delay > 0) {
            postDelayed(closeHeader, delay);
        } else {
            closeHeader.run();
        }
    }

    @Override
    public void finishLoadMore() {
        loading = false;
        setHeight(footer, 0);
    }

    private void startRefresh() {
        removeCallbacks(closeHeader);
        refreshing = true;
        setHeight(header, threshold);
        header.onRefreshing();
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        loading = true;
        setHeight(footer, threshold);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || loading || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && enableRefresh && !canScroll(content, -1)) {
                    dragging = true;
                    fromTop = true;
                } else if (dy < -touchSlop && enableLoadMore && loadMoreListener != null && !canScroll(content, 1)) {
                    dragging = true;
                    fromTop = false;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        View strip = fromTop ? header : footer;
        int pulled = (int) (Math.max(0f, fromTop ? ev.getY() - downY : downY - ev.getY()) / FRICTION);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeight(strip, pulled);
                if (fromTop) {
                    header.onPulling(pulled >= threshold);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (pulled >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (fromTop) {
                        startRefresh();
                    } else {
                        startLoadMore();
                    }
                } else {
                    setHeight(strip, 0);
                }
                return true;
            default:
                return true;
        }
    }

    // Lists that scroll themselves (RecyclerView) report the part of a drag they could not use
    // through nested scrolling; a drag down past their top opens the header.

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return (axes & SCROLL_AXIS_VERTICAL) != 0 && enableRefresh && !refreshing && !loading && header != null;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        super.onNestedScrollAccepted(child, target, axes);
        nestedPulled = 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (nestedPulled > 0 && dy > 0) {
            // A drag back up first closes the open header.
            int used = Math.min(dy, (int) (nestedPulled * FRICTION));
            nestedPulled = Math.max(0, nestedPulled - (int) (used / FRICTION));
            consumed[1] = used;
            showNestedPull();
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (dyUnconsumed < 0 && !refreshing) {
            nestedPulled += (int) (-dyUnconsumed / FRICTION);
            showNestedPull();
        }
    }

    @Override
    public void onStopNestedScroll(View child) {
        super.onStopNestedScroll(child);
        if (nestedPulled >= threshold && !refreshing) {
            startRefresh();
        } else if (!refreshing) {
            setHeight(header, 0);
        }
        nestedPulled = 0;
    }

    private void showNestedPull() {
        setHeight(header, nestedPulled);
        header.onPulling(nestedPulled >= threshold);
    }

    /** Whether view, or a view inside it such as a list in a CoordinatorLayout, can scroll. */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void setHeight(View strip, int height) {
        ViewGroup.LayoutParams lp = strip.getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            strip.setLayoutParams(lp);
        }
    }
}
