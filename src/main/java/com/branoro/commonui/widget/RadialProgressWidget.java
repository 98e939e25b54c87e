/*
 * Draws a grey full-circle track, a blue arc whose sweep is proportional to currentValue, and the
 * value with a percent sign centred inside. The ring is a circle centred in the view and sized by
 * the view's shorter side.
 */
package com.branoro.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the current value (0-100) and shows it as a
 * percentage in its middle.
 */
public class RadialProgressWidget extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int currentValue;

    public RadialProgressWidget(Context context) {
        this(context, null);
    }

    public RadialProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * density);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * density);
        textPaint.setColor(Color.DKGRAY);
    }

    public int getCurrentValue() {
        return currentValue;
    }

    /** Sets the value, kept within 0-100; callers invalidate to redraw. */
    public void setCurrentValue(int value) {
        // Example: 150 becomes 100 and -5 becomes 0; nothing is redrawn here.
        currentValue = Math.max(0, Math.min(100, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth();
        // Example: a 200x100 view with a 12px stroke gives size 76, left 62 and top 12, which
        // keeps the whole stroke inside the view.
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(0xFF2C8CF0);
        // -90 degrees is the 12 o'clock position; a value of 25 sweeps 90 degrees, ending at 3
        // o'clock.
        canvas.drawArc(oval, -90, 360f * currentValue / 100f, false, ringPaint);
        // ascent is negative and descent positive, so subtracting half their sum puts the middle
        // of the glyphs at the view's vertical centre.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(currentValue + "%", getWidth() / 2f, y, textPaint);
    }
}
