/*
 * Draws a single line of watermark text into a tile whose size is fixed at construction from the
 * paint's font metrics and the text's measured width. The constructor does all the measuring, so
 * draw only places the text relative to the current bounds, and alpha and color filter go straight
 * to the paint.
 */
package com.branoro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * One watermark tile: the text on one line, with a gap of `spacing` text heights around it. Its
 * intrinsic size is the tile size, which WaterMarkDrawable repeats.
 */
public class MarkDrawable extends Drawable {
    private static final int DEFAULT_COLOR = 0x1A000000;
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;
    private final float baseline;
    private final float left;

    /**
     * @param text      水印文字
     * @param spacing   文字四周的留白（以文字高度为单位）
     * @param textColor 文本颜色，如 "#1A000000"
     * @param textSize  文本大小（sp）
     */
    public MarkDrawable(String text, int spacing, String textColor, float textSize, Context context) {
        this.text = text;
        int color;
        try {
            // Falls back to DEFAULT_COLOR whenever parsing throws, a null string included.
            color = Color.parseColor(textColor);
        } catch (RuntimeException e) {
            color = DEFAULT_COLOR;
        }
        paint.setColor(color);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        // Negative spacing is clamped to 0. Example: a 33 px line height (ascent -26, descent 7)
        // with spacing 1 gives a 33 px gap, so 100 px of text yields a 166 x 99 tile.
        float gap = textHeight * Math.max(spacing, 0);
        // At least 1 px, so an empty text still yields a tile with a positive size.
        width = Math.max(1, (int) (paint.measureText(text) + gap * 2));
        height = Math.max(1, (int) (textHeight + gap * 2));
        left = gap;
        // The ascent is negative, so the baseline sits one gap plus the ascent's height below the
        // top: 33 + 26 = 59 in the example.
        baseline = gap - metrics.ascent;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawText(text, getBounds().left + left, getBounds().top + baseline, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
