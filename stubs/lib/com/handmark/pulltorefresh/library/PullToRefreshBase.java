/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase of the Android-PullToRefresh
 * library, which no package registry serves. Written from its callers (ContactGroupFragment,
 * ServiceGroupActivity): only the members they use. A vertical LinearLayout holding a loading
 * strip, the refreshable view and a second strip; dragging the view past its start (or end)
 * opens the strip, and letting go past the threshold starts a refresh.
 */
package com.handmark.pulltorefresh.library;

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

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** No pulling. */
        DISABLED,
        /** Pull down from the top of the view. */
        PULL_FROM_START,
        /** Pull up from the bottom of the view. */
        PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Pixels the finger must travel for each pixel the strip opens. */
    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int threshold;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean overScrollEnabled = true;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    private boolean dragging;
    private boolean fromStart;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(headerLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        super.addView(refreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /** Builds the view that scrolls inside this layout. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first row at the top. */
    protected boolean isReadyForPullStart() {
        return !refreshableView.canScrollVertically(-1);
    }

    /** True when the refreshable view shows its last row at the bottom. */
    protected boolean isReadyForPullEnd() {
        return !refreshableView.canScrollVertically(1);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    /** Sets the labels of both strips. */
    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                headerLayout.pullLabel = pullLabel;
                footerLayout.pullLabel = pullLabel;
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                headerLayout.releaseLabel = releaseLabel;
                footerLayout.releaseLabel = releaseLabel;
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                headerLayout.refreshingLabel = refreshingLabel;
                footerLayout.refreshingLabel = refreshingLabel;
            }
        };
    }

    /**
     * Whether a fling past the end of the list may open the strip. The stand-in opens the strip
     * on drags only, so the value is just kept.
     */
    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
        this.overScrollEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
        this.onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener2 = listener;
        this.onRefreshListener = null;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Opens the strip and starts a refresh as a pull would; does nothing while one runs. */
    public void setRefreshing() {
        if (!refreshing) {
            startRefresh(mode == Mode.PULL_FROM_END ? footerLayout : headerLayout);
        }
    }

    /** Closes the strip after a refresh; does nothing when none runs. */
    public void onRefreshComplete() {
        refreshing = false;
        dragging = false;
        setStripHeight(headerLayout, 0);
        setStripHeight(footerLayout, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && mode == Mode.PULL_FROM_START && isReadyForPullStart()) {
                    dragging = true;
                    fromStart = true;
                } else if (dy < -touchSlop && mode == Mode.PULL_FROM_END && isReadyForPullEnd()) {
                    dragging = true;
                    fromStart = false;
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
        LoadingLayout strip = fromStart ? headerLayout : footerLayout;
        int pulled = (int) (Math.max(0f, fromStart ? ev.getY() - downY : downY - ev.getY()) / FRICTION);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setStripHeight(strip, pulled);
                strip.show(pulled >= threshold ? strip.releaseLabel : strip.pullLabel);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (pulled >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh(strip);
                } else {
                    setStripHeight(strip, 0);
                }
                return true;
            default:
                return true;
        }
    }

    private void startRefresh(LoadingLayout strip) {
        refreshing = true;
        setStripHeight(strip, threshold);
        strip.show(strip.refreshingLabel);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (strip == headerLayout) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void setStripHeight(View strip, int height) {
        ViewGroup.LayoutParams lp = strip.getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            strip.setLayoutParams(lp);
        }
    }

    /** One strip: a centred label. */
    private static class LoadingLayout extends TextView {
        CharSequence pullLabel = "Pull to refresh";
        CharSequence releaseLabel = "Release to refresh";
        CharSequence refreshingLabel = "Loading...";

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        void show(CharSequence label) {
            if (label != null && !label.equals(getText())) {
                setText(label);
            }
        }
    }
}
