/*
 * Draws a list of letters in equal-height slots down the view and turns the vertical position of a
 * touch into the letter of the slot under it. setLetter replaces the list and redraws. While a
 * touch moves, each change of slot is reported once to the listener and shown in the optional
 * dialog view. Lifting or cancelling the touch clears the choice and hides that view.
 */
package com.melletix.k9.midea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The contact picker's letter index: one slot per letter from top to bottom; touching a slot
 * reports its letter and shows it in the dialog view until the touch ends.
 */
public class Sidebar extends View {
    private String[] mLetters = new String[0];
    private OnTouchingChangedListener mListener;
    private TextView mDialog;
    /**
     * Index of the slot last reported. -1 means none, so the first touch is always reported, even
     * when it lands on slot 0.
     */
    private int mChosen = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetter(String[] letters) {
        mLetters = letters;
        invalidate();
    }

    public void setOnTouchingChangedListener(OnTouchingChangedListener listener) {
        mListener = listener;
    }

    public void setDialog(TextView dialog) {
        mDialog = dialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.length == 0) {
            return;
        }
        float slot = getHeight() / (float) mLetters.length;
        for (int i = 0; i < mLetters.length; i++) {
            // Each letter is centred in its slot. With 20 letters on a 400 px view a slot is 20
            // px, so letter 3 is centred at 70 px, and the baseline is shifted by half of ascent
            // plus descent so the glyphs sit vertically centred there.
            canvas.drawText(mLetters[i], getWidth() / 2f, slot * i + slot / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.length == 0) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChosen = -1;
            if (mDialog != null) {
                mDialog.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        // Clamping keeps a touch dragged above or below the view on the first or last letter: y =
        // 415 on a 400 px view with 20 letters gives 20, which is clamped to 19.
        int index = Math.min(mLetters.length - 1, Math.max(0, (int) (event.getY() / getHeight() * mLetters.length)));
        if (index != mChosen) {
            mChosen = index;
            if (mListener != null) {
                mListener.onTouchingChanged(mLetters[index]);
            }
            if (mDialog != null) {
                mDialog.setText(mLetters[index]);
                mDialog.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    public interface OnTouchingChangedListener {
        void onTouchingChanged(String s);
    }
}
