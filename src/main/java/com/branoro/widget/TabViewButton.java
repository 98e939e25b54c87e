/*
 * A clickable, centred text label that shows its selected state in two ways: setSelected swaps the
 * text colour, and onDraw paints a filled bar along the bottom edge in the selected colour.
 */
package com.branoro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A tab label: while selected it is drawn in the accent colour with an underline, otherwise in
 * grey.
 */
public class TabViewButton extends AppCompatTextView {
    private static final int COLOR_SELECTED = 0xFF1E6FD9;
    private static final int COLOR_NORMAL = 0xFF666666;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float indicatorHeight;

    public TabViewButton(Context context) {
        this(context, null);
    }

    public TabViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Two density-independent pixels in physical pixels, e.g. 6 px at density 3.
        indicatorHeight = 2 * getResources().getDisplayMetrics().density;
        indicatorPaint.setColor(COLOR_SELECTED);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setTextColor(COLOR_NORMAL);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        // Forces onDraw to run again, so the underline appears or disappears with the new state.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // The bar spans the full width and covers the bottom indicatorHeight pixels, drawn
            // over whatever the text left there.
            canvas.drawRect(0, getHeight() - indicatorHeight, getWidth(), getHeight(), indicatorPaint);
        }
    }
}
