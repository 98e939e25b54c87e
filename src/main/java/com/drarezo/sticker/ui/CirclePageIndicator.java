package com.drarezo.sticker.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under the picker: one a page of the current tab, the current page's dot dark.
 * The tab's pages start at firstPage of the pager.
 */
public class CirclePageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int pageCount;
    private int firstPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    public void setPageCount(int pageCount, int firstPage) {
        this.pageCount = pageCount;
        this.firstPage = firstPage;
        invalidate();
    }

    /** The current page within the tab, -1 without a pager. */
    public int getCurrentPage() {
        return pager == null ? -1 : pager.getCurrentItem() - firstPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount <= 1) {
            return;
        }
        float radius = getHeight() / 4f;
        float gap = radius * 4;
        float x = (getWidth() - gap * (pageCount - 1)) / 2f;
        int current = getCurrentPage();
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x + i * gap, getHeight() / 2f, radius, paint);
        }
    }
}
