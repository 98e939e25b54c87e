package com.branoro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of tab buttons that may sit inside other layouts (GroupAndDiscussionChooseFragment's tab
 * bar).
 */
public class NestRadioGroup extends LinearLayout {

    public NestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
