/*
 * Shows one uppercase initial centred on a filled circle of a given colour.
 */
package com.drarezo.mail.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

/** A round badge with the first letter of a name (a sender's head image). */
public class AlphabetImageView extends AppCompatTextView {

    public AlphabetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setText(CharSequence name, int color) {
        // A null or empty name leaves the badge blank; otherwise only the first character is kept.
        setText(TextUtils.isEmpty(name) ? "" : name.subSequence(0, 1).toString().toUpperCase());
        // Each call makes a new oval drawable, so the latest colour replaces the background.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        setBackground(circle);
    }
}
