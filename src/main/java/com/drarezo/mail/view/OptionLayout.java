/*
 * A vertical, clickable option whose icon, shown only when set, sits above a label that follows
 * the checked state. Both labels and the icon come from XML attributes; setCheck updates the
 * state, the selection and the label.
 */
package com.drarezo.mail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarezo.mail.R;

/**
 * A tappable option: an icon above a label. Checked, it shows its "on" label (e.g. "mark unread"), else its "off"
 * label; without an "off" label the "on" label stays.
 */
public class OptionLayout extends LinearLayout {
    private final ImageView mIcon;
    private final TextView mText;
    private CharSequence mTextOn;
    private CharSequence mTextOff;
    private boolean mChecked;

    public OptionLayout(Context context) {
        this(context, null);
    }

    public OptionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Clickable, so taps on the icon or the label reach this layout's own click listener.
        setClickable(true);
        mIcon = new ImageView(context);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OptionLayout, defStyle, 0);
        setIcon(a.getDrawable(R.styleable.OptionLayout_option_icon));
        // mTextOff must be read before setTextOn, whose updateText needs both labels to pick the
        // right one.
        mTextOff = a.getText(R.styleable.OptionLayout_option_text_off);
        setTextOn(a.getText(R.styleable.OptionLayout_option_text_on));
        a.recycle();
    }

    public void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        // GONE rather than INVISIBLE, so a missing icon takes no room and the label is centred
        // alone.
        mIcon.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public void setTextOn(CharSequence text) {
        mTextOn = text;
        updateText();
    }

    public void setCheck(boolean checked) {
        mChecked = checked;
        // Selecting the layout also selects its icon and label, so their state drawables follow
        // the check.
        setSelected(checked);
        updateText();
    }

    public boolean isCheck() {
        return mChecked;
    }

    /** The label shown now. */
    public CharSequence getText() {
        return mText.getText();
    }

    private void updateText() {
        // Example: checked shows on; unchecked shows off, or on when there is no off label.
        mText.setText(mChecked || mTextOff == null ? mTextOn : mTextOff);
    }
}
