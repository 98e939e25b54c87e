package com.branoro.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A button that shows a download: while the progress is between 0 and 100 its background fills
 * from the left. The state is the module's button state as the caller sets it (0 normal, 3 open
 * or remove, 4 disabled ...); the state 4 disables the button.
 */
public class ProgressButton extends AppCompatTextView {
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private int state;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        progressPaint.setColor(0x552C8CF0);
    }

    /** Download progress in percent, 0-100. */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setCurrentText(int resId) {
        setText(resId);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        progress = 0;
        setEnabled(state != 4);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > 0 && progress < 100) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
