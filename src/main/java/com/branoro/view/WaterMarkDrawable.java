/*
 * Draws a repeating, slightly tilted text watermark across whatever bounds it is given. The
 * constructor renders a MarkDrawable once into a bitmap of its intrinsic size and wraps that
 * bitmap in a REPEAT BitmapShader on a fill paint. setBounds only records the rectangle, and draw
 * then fills staggered horizontal strips with the shader paint. With an empty string no field is
 * created, so each method that uses them returns early.
 */
package com.branoro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class WaterMarkDrawable extends Drawable {

    /**
     * 水印字符串
     */
    private String mMarkStr;

    /**
     * 底层背景颜色
     */
    private int bgColor = 0;

    /**
     * 水印图片
     */
    private MarkDrawable mMarkDrawable;

    /**
     * drawRect的矩阵
     */
    private RectF mBoundRect;

    /**
     * 底层的bitmap
     */
    private BitmapShader mShader;

    /**
     * 画笔
     */
    private Paint mPaint;

    /**
     * 一个高度
     */
    private int itemHeight = 0;

    /**
     * @param markStr   水印字符串
     * @param textColor 文本颜色
     * @param textSize  文本大小
     * @param context   上下文
     */
    public WaterMarkDrawable(String markStr, String textColor, float textSize, Context context) {
        // On empty input mPaint, mBoundRect and mShader stay null, so every later guard on
        // mMarkStr is what keeps the other methods from dereferencing them.
        if (TextUtils.isEmpty(markStr)) {
            return;
        }
        mMarkStr = markStr;
        mMarkDrawable = new MarkDrawable(mMarkStr, 2, textColor, textSize, context);
        mBoundRect = new RectF();
        int bitMapWidth = mMarkDrawable.getIntrinsicWidth();
        int bitMapHeight = mMarkDrawable.getIntrinsicHeight();
        itemHeight = bitMapHeight;
        Bitmap bitmap = Bitmap.createBitmap(bitMapWidth, bitMapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mMarkDrawable.setBounds(0, 0, bitMapWidth, bitMapHeight);
        mMarkDrawable.draw(canvas);
        mShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShader(mShader);
    }

    @Override
    public void draw(Canvas canvas) {

        // A background fill happens only when bgColor is non-zero, so 0 means no background.
        if (TextUtils.isEmpty(mMarkStr)) {
            return;
        }

        if (bgColor != 0) {
            canvas.drawColor(bgColor);
        }

        //保存旋转之前的坐标系
        canvas.save();
        //坐标系向左上方移动半个宽高
        canvas.translate((-mBoundRect.right / 2), (-mBoundRect.bottom / 2));
        //旋转-8度
        canvas.rotate(-8);

        // Strip count is twice the number of item-high rows that fit in the height, to cover the
        // area after the shift and tilt: a bottom of 1000 and itemHeight 50 gives 20 * 2 = 40
        // strips, reaching 2000 pixels down.
        int rec = ((int) (mBoundRect.bottom / itemHeight)) * 2;

        for (int i = 0; i < rec; i++) {
            // Each strip moves down one itemHeight, and its x offset alternates between plus and
            // minus itemHeight, so neighbouring rows of text are staggered instead of lining up in
            // columns.
            if (i % 2 == 0) {
                canvas.translate(itemHeight, itemHeight);
            } else {
                canvas.translate(-itemHeight, itemHeight);
            }
            // Strips are twice the bounds width so that they still cover the right edge after the
            // left shift and rotation.
            canvas.drawRect(0, 0, mBoundRect.right * 2, itemHeight, mPaint);
        }

        //恢复保存的坐标系
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        if (TextUtils.isEmpty(mMarkStr)) {
            return;
        }
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (TextUtils.isEmpty(mMarkStr)) {
            return;
        }
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The watermark is reported as transparent because the paint only covers the pixels where
        // text was drawn.
        return PixelFormat.TRANSPARENT;
    }

    /**
     * Only the local mBoundRect is updated, and super.setBounds is not called; draw reads
     * mBoundRect, not getBounds().
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        if (TextUtils.isEmpty(mMarkStr)) {
            return;
        }
        mBoundRect.set(left, top, right, bottom);
    }

}
