/*
 * Builds a horizontal bar of two equal-width text buttons, mark and delete, in the constructor,
 * each with the theme's selectable item background and a colored text state list. Both buttons
 * send clicks to this view's onClick, which calls onClickMark for the mark button and
 * onClickDelete for any other view, and only when a listener is set. setEnabled passes the enabled
 * state down to both buttons as well as to the bar.
 */
package com.drarezo.mail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.drarezo.mail.R;

public class SelectBottomBar extends LinearLayoutCompat implements View.OnClickListener {

    private TextView mFlagButton;
    private TextView mDeleteButton;

    private OnButtonClickListener mOnButtonClickListener;

    public SelectBottomBar(Context context) {
        this(context, null);
    }

    public SelectBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);

        // Resolved through the theme so the press feedback follows the current theme.
        int[] styleArr = new int[]{android.R.attr.selectableItemBackground};
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(styleArr);
        Drawable drawable = typedArray.getDrawable(0);
        typedArray.recycle();

        mFlagButton = new TextView(getContext());
        mFlagButton.setText(R.string.action_mark);
        mFlagButton.setGravity(Gravity.CENTER);
        // A plain float size is in scaled pixels, so 16 follows the user's font scale.
        mFlagButton.setTextSize(16f);
        // A color state list resource, so the text color can change with the button's state.
        mFlagButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.mc_mail_color_blue));
        mFlagButton.setOnClickListener(this);
        mFlagButton.setBackgroundDrawable(drawable);
        // Width 0 with weight 1 on both buttons splits the bar's width evenly between them.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        addView(mFlagButton, layoutParams);

        mDeleteButton = new TextView(getContext());
        mDeleteButton.setText(R.string.delete_action);
        mDeleteButton.setGravity(Gravity.CENTER);
        mDeleteButton.setTextSize(16f);
        mDeleteButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.mc_mail_color_red));
        mDeleteButton.setOnClickListener(this);

        // A second drawable is resolved for the delete button instead of reusing the mark button's
        // instance.
        typedArray = getContext().getTheme().obtainStyledAttributes(styleArr);
        drawable = typedArray.getDrawable(0);
        typedArray.recycle();
        mDeleteButton.setBackgroundDrawable(drawable);

        LayoutParams layoutParams2 = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams2.weight = 1;
        addView(mDeleteButton, layoutParams2);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Child views don't take the parent's enabled state, so both buttons are set explicitly; a
        // disabled button also stops sending clicks to onClick.
        super.setEnabled(enabled);
        mFlagButton.setEnabled(enabled);
        mDeleteButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        if (mOnButtonClickListener != null) {
            if (v == mFlagButton) {
                mOnButtonClickListener.onClickMark();
            } else {
                mOnButtonClickListener.onClickDelete();
            }
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        mOnButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        void onClickMark();

        void onClickDelete();
    }
}
