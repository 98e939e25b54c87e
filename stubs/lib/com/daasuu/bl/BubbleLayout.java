/*
 * Stand-in for com.daasuu.bl.BubbleLayout, which no package registry serves. Written from its
 * callers (MeetingEditInfoActivity's more menu): a frame that draws a rounded bubble behind its
 * children.
 */
package com.daasuu.bl;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(0xFF333333);
        bubble.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setBackground(bubble);
    }
}
