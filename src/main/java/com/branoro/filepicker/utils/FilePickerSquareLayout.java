/*
 * A RelativeLayout that always measures as a square, with each side equal to the width its parent
 * allows, and lays out its children inside that square.
 */
package com.branoro.filepicker.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FilePickerSquareLayout extends RelativeLayout {
    public FilePickerSquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FilePickerSquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilePickerSquareLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // getDefaultSize with a minimum of 0 takes the spec's size for EXACTLY or AT_MOST and 0
        // for UNSPECIFIED. For example, width EXACTLY 300 with height AT_MOST 800 ends as 300 by
        // 300.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        // Height is forced to the measured width so the layout stays square
        int childWidthSize = getMeasuredWidth();
        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
