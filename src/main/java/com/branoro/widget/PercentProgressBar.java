/*
 * A determinate horizontal bar whose range is fixed at 0 to 100, so callers pass a percent and
 * setPercent keeps it in that range before it reaches setProgress.
 */
package com.branoro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal 0-100 progress bar set by percent, e.g. a module's download progress.
 */
public class PercentProgressBar extends ProgressBar {

    public PercentProgressBar(Context context) {
        this(context, null);
    }

    public PercentProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
    }

    public void setPercent(int percent) {
        // Out-of-range input is clamped: 130 shows as 100 and -5 shows as 0.
        setProgress(Math.max(0, Math.min(100, percent)));
    }
}
