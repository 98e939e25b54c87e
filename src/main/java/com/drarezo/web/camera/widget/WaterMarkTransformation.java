/*
 * Glide bitmap transformation that stamps text near the bottom-right corner of a copied image.
 * Each line is drawn right-aligned, first with a half-transparent gray stroke and then with a
 * white fill over it. A non-empty single string wins; otherwise the array is drawn as lines
 * stacked upward from the bottom. Padding and font size all scale with the bitmap width. The two
 * Paints are static and shared, so transform locks on the class while addWaterMark resets their
 * text size.
 */
package com.drarezo.web.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.branoro.common.sdk.log.MLog;

import java.security.MessageDigest;
import java.util.Date;

public class WaterMarkTransformation extends BitmapTransformation {
    /**
     * All three ratios are applied to the bitmap width, even the bottom padding: a 1000 px wide
     * image gets 32 px right padding, 16 px bottom padding and 32 px text.
     */
    private static final double WIDTH_RIGHT_PADDING_SCALE = 0.032;//加水印的横向padding
    private static final double HEIGHT_BOTTOM_PADDING_SCALE = 0.016;//加水印的底部padding
    private static final double FONT_SIZE_SCALE = 0.032;//字体大小

    /**
     * Shared by every instance; addWaterMark rewrites their text size on each call, which is why
     * transform holds the class lock.
     */
    private static Paint paint;
    private static Paint paintStroke;

    static {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // With RIGHT alignment the x passed to drawText is where the text ends, so lines grow
        // leftward from the right padding.
        paint.setTextAlign(Paint.Align.RIGHT);

        paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintStroke.setColor(Color.GRAY);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(2);
        paintStroke.setStrokeCap(Paint.Cap.ROUND);//边角圆润
        paintStroke.setAlpha(128);
        paintStroke.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * Each constructor sets only one of these two fields; the other stays null.
     */
    private String waterMarkStr;//水印文字
    private String[] waterMarkStrs;//水印换行的文字

    public WaterMarkTransformation(Context context, String waterMarkStr) {
        this.waterMarkStr = waterMarkStr;
    }


    public WaterMarkTransformation(Context context, String[] waterMarkStrs) {
        this.waterMarkStrs = waterMarkStrs;
    }

    /**
     * 添加水印
     *
     * @param mBitmap 原图
     * @return 加了水印的图
     */
    private Bitmap addWaterMark(Bitmap mBitmap) {
        //bitmap 必须是可编辑的
        final int width = mBitmap.getWidth();
        final int height = mBitmap.getHeight();
        //计算右边距
        final int width_right_padding = (int) (width * WIDTH_RIGHT_PADDING_SCALE);
        //计算底部padding
        final int height_bottom_padding = (int) (width * HEIGHT_BOTTOM_PADDING_SCALE);
        final int textSize = (int) (width * FONT_SIZE_SCALE);
        paint.setTextSize(textSize);
        paintStroke.setTextSize(textSize);
        // The copy is mutable so a Canvas can draw on it; the watermark goes onto the copy, and
        // the copy is what gets returned.
        mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mBitmap);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        //打水印的显示开始的x轴位置
        int showX = width - width_right_padding;
        //打水印的显示初始的y轴位置
        int showY = height - height_bottom_padding;
        //打印水印
        if (!TextUtils.isEmpty(waterMarkStr)) {
            float waterMaskWidth = paint.measureText(waterMarkStr);
            //计算下showX
            int showX1 = showX;
            //计算画图的起点位置
            drawWaterMark(canvas, waterMarkStr, showX1, showY);
        } else if (waterMarkStrs != null) {
            //当成换行打印
            for (String waterMaskStr : waterMarkStrs) {
                drawWaterMark(canvas, waterMaskStr, showX, showY);
                // Each further array line moves up by textSize + 8: for a 1000x800 image the first
                // baseline is 784, the next 752, and so on.
                showY = showY - (textSize + 8);
                //避免当文字过长的时候会超过图片
                if (showY < textSize) {
                    // Stops once the next baseline would sit less than one text height from the
                    // top, so the remaining array entries are dropped.
                    break;
                }
            }
        }
        //返回加了水印的图
        return mBitmap;
    }

    private void drawWaterMark(Canvas canvas, String waterMaskStr, int showX, int showY) {
        // Skips drawing when either coordinate is zero or negative.
        if (showX > 0 && showY > 0) {
            MLog.i("waterMark on (" + showX + "," + showY + ") ");
            //先画描边
            canvas.drawText(waterMaskStr, showX, showY, paintStroke);
            //再画填充
            canvas.drawText(waterMaskStr, showX, showY, paint);
        }
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        synchronized (WaterMarkTransformation.class) {
            return addWaterMark(toTransform);
        }
    }

    public String getId() {
        // The current time is part of the id, so every call produces a different cache key; a null
        // single string appears as the text null.
        return "com.branoro.glide.WaterMarkTransformation" + waterMarkStr + new Date().getTime();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((getId ()).getBytes());
    }

}
