/*
 * Stand-in for com.scwang.smartrefresh.layout.header.ClassicsHeader of SmartRefreshLayout, which
 * no package registry serves. Written from its caller (AppFragment): an arrow or spinner beside a
 * title that follows the pull, plus an optional last-update line.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

public class ClassicsHeader extends LinearLayout {

    /** Titles of the four states; shared by every header, set before one is built. */
    public static String REFRESH_HEADER_PULLDOWN = "Pull down to refresh";
    public static String REFRESH_HEADER_REFRESHING = "Refreshing...";
    public static String REFRESH_HEADER_RELEASE = "Release to refresh";
    public static String REFRESH_HEADER_FINISH = "Refresh finished";

    private final ImageView arrowView;
    private final TextView titleView;
    private final TextView lastTimeView;
    private boolean enableLastTime = true;
    private int finishDuration = 500;

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        arrowView = new ImageView(context);
        addView(arrowView, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(size / 2, 0, 0, 0);
        titleView = new TextView(context);
        titleView.setText(REFRESH_HEADER_PULLDOWN);
        lastTimeView = new TextView(context);
        lastTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        lastTimeView.setVisibility(GONE);
        texts.addView(titleView);
        texts.addView(lastTimeView);
        addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setArrowDrawable(Drawable drawable) {
        arrowView.setImageDrawable(drawable);
    }

    /** Shows or hides the time of the last finished refresh under the title. */
    public void setEnableLastTime(boolean enable) {
        this.enableLastTime = enable;
        lastTimeView.setVisibility(enable && lastTimeView.length() > 0 ? VISIBLE : GONE);
    }

    /** Milliseconds the finish title stays before the header closes. */
    public void setFinishDuration(int millis) {
        this.finishDuration = millis;
    }

    /** Colour of the texts and of the arrow. */
    public void setAccentColor(int color) {
        titleView.setTextColor(color);
        lastTimeView.setTextColor(color);
        arrowView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Called by SmartRefreshLayout while the finger pulls. */
    public void onPulling(boolean releaseToRefresh) {
        titleView.setText(releaseToRefresh ? REFRESH_HEADER_RELEASE : REFRESH_HEADER_PULLDOWN);
    }

    /** Called by SmartRefreshLayout when a refresh starts. */
    public void onRefreshing() {
        titleView.setText(REFRESH_HEADER_REFRESHING);
        Drawable d = arrowView.getDrawable();
        if (d instanceof Animatable) {
            ((Animatable) d).start();
        }
    }

    /**
     * Called by SmartRefreshLayout when the refresh ends; returns how long the header should stay
     * open to show the finish title.
     */
    public int onFinish() {
        Drawable d = arrowView.getDrawable();
        if (d instanceof Animatable) {
            ((Animatable) d).stop();
        }
        titleView.setText(REFRESH_HEADER_FINISH);
        lastTimeView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()));
        lastTimeView.setVisibility(enableLastTime ? View.VISIBLE : View.GONE);
        return finishDuration;
    }
}
