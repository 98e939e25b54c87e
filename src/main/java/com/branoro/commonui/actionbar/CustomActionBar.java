/*
 * Builds a title bar in code: a vertical layout stacking a 48 dp frame over a 1-pixel line that
 * starts hidden. Inside the frame the back button sits at the start, the title is centred and
 * added actions pile up at the end. The setters only change those child views, so they can be
 * called in any order after construction.
 */
package com.branoro.commonui.actionbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.commonui.util.ScreenUtil;

/**
 * The title bar of a screen: a back button on the left (id actionbar_back), the title in the
 * middle and an optional line along the bottom. Back calls the listener's leftClick, or the
 * activity's onBackPressed when no listener is set.
 */
public class CustomActionBar extends LinearLayout {

    public interface ActionBarClickListener {
        void leftClick();
    }

    private final TextView titleView;
    private final View bottomLine;
    private final LinearLayout actions;
    private ActionBarClickListener listener;

    public CustomActionBar(final Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        FrameLayout bar = new FrameLayout(context);
        // The bar height in pixels doubles as the back button's square size and as the title's
        // side margins; at density 2.0 it is 48 * 2 + 0.5 = 96.5, truncated to 96 px.
        int height = ScreenUtil.dip2px(context, 48);

        ImageView back = new ImageView(context);
        back.setId(com.branoro.R.id.actionbar_back);
        back.setImageResource(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
        back.setColorFilter(Color.DKGRAY);
        back.setScaleType(ImageView.ScaleType.CENTER);
        back.setContentDescription("back");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setActionBarListener takes effect even
                // after construction. Without a listener, only an Activity context goes back and
                // any other context does nothing.
                if (listener != null) {
                    listener.leftClick();
                } else if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
        bar.addView(back, new FrameLayout.LayoutParams(height, height, Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Equal margins of one bar height on both sides keep the title centred and clear of the
        // back button; a long title is ellipsized at the end instead of running under it.
        titleLp.leftMargin = height;
        titleLp.rightMargin = height;
        bar.addView(titleView, titleLp);
        actions = new LinearLayout(context);
        bar.addView(actions, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, height, Gravity.END | Gravity.CENTER_VERTICAL));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, height));

        bottomLine = new View(context);
        bottomLine.setBackgroundColor(0xFFDDDDDD);
        bottomLine.setVisibility(GONE);
        // Height 1 is in raw pixels, not dp, so the line stays one pixel thick at any density.
        addView(bottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /** Adds an action (e.g. a menu item's button) at the right end of the bar. */
    public void addRightView(View view) {
        // Each action takes the full bar height and its own width, and is placed after the ones
        // added earlier.
        actions.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void showBottomLine(boolean show) {
        bottomLine.setVisibility(show ? VISIBLE : GONE);
    }

    public void setActionBarListener(ActionBarClickListener listener) {
        this.listener = listener;
    }
}
