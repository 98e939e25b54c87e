/*
 * Shows a count, written as "99+" above 99, and hides the view for zero or negative counts.
 */
package com.branoro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The red circle with the total of unread messages; hidden at 0.
 */
public class BounceCircle extends TextView {

    public BounceCircle(Context context) {
        super(context);
    }

    public BounceCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumber(int number) {
        setText(number > 99 ? "99+" : String.valueOf(number));
        // GONE frees the circle's layout space while it is hidden.
        setVisibility(number > 0 ? View.VISIBLE : View.GONE);
    }
}
