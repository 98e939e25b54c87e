/*
 * Draws a column of letters, centred across the view and spread evenly over the top three quarters
 * of its height, and turns touches on it into letter choices. onDraw sets the area height and row
 * height that dispatchTouchEvent reuses to map a touch back to a row. A change of row notifies the
 * listener and shows the letter in the optional dialog; lifting or cancelling clears the highlight
 * and hides it.
 */
package com.branoro.serviceno.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.branoro.serviceno.R;

public class Sidebar extends View {
	private OnTouchingChangedListener onTouchingChangedListener;
	private Paint mPaint = new Paint();

	private String[] letter = new String[] {};

	/**
	 * Index of the highlighted letter, or -1 when none; written by touch handling and read by
	 * onDraw.
	 */
	private int choose = -1;
	private int singleHeight;
	private TextView mDialog;

	/**
	 * Pixel height of the letter area, set in onDraw and also used to turn a touch's y into a row.
	 */
	private int height;

	public Sidebar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Sidebar(Context context) {
		super(context);
	}

	public void setLetter(String[] letter) {
		this.letter = letter;
		invalidate();
	}


	public void setDialog(TextView mDialog) {
		this.mDialog = mDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// letters only occupy the upper three quarters of the view
       height=getMeasuredHeight()*3/4;
		if (letter.length > 0) {
			// Integer division, e.g. a 600 px area over 26 letters gives 23 px rows.
			singleHeight = height / letter.length;
		} else {
			singleHeight = height;
		}

		int selectTextColor = getResources().getColor(R.color.blue);

		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());

		if (letter.length>0) {
			for (int i = 0; i < letter.length; i++) {
				mPaint.setTypeface(Typeface.DEFAULT_BOLD);
				mPaint.setAntiAlias(true);
				mPaint.setColor(Color.GRAY);
				mPaint.setTextSize(textSize);
				if (choose != -1) {
					if (choose == i) {
						mPaint.setColor(selectTextColor);
						mPaint.setFakeBoldText(true);
					}
				}

				float xPos = (getWidth() - mPaint.measureText(letter[i])) / 2.0f;
				// The baseline sits at the bottom of row i, so letter 0 is drawn at y =
				// singleHeight.
				float yPos=i * singleHeight + singleHeight;
				canvas.drawText(letter[i], xPos, yPos, mPaint);

				// Reset drops the highlight colour and fake bold so the next letter starts from
				// the defaults set above.
				mPaint.reset();
			}
		}



	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (letter.length>0) {
			final int action = event.getAction();
			final int oldChoose = choose;

			float y =  event.getY();
			// Float division then truncation: with height 600 and 26 letters, y = 100 gives 4.33,
			// so row 4.
			final int c = (int) (y / height * letter.length);

			switch (action) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					choose = -1;
					setBackgroundColor(Color.TRANSPARENT);
					invalidate();
					if (mDialog != null) {
						mDialog.setVisibility(View.INVISIBLE);
					}
					break;

				default:
					setBackgroundColor(Color.TRANSPARENT);
					// Down, move and other actions land here; callbacks fire only when the row
					// changes and lies inside the array.
					if (oldChoose != c) {
						if (c >= 0 && c < letter.length) {
							if (onTouchingChangedListener != null) {
								onTouchingChangedListener.onTouchingChanged(letter[c]);
							}

							if (mDialog != null) {
								mDialog.setText(letter[c]);
								mDialog.setVisibility(View.VISIBLE);
							}
						}

						choose = c;
						invalidate();
					}

					break;

			}
		}

		// Every event is consumed, even with no letters, so the view keeps receiving the whole
		// gesture.
		return true;
	}

	public void setOnTouchingChangedListener(final OnTouchingChangedListener onTouchingChangedListener) {
		this.onTouchingChangedListener = onTouchingChangedListener;
	}

	public interface OnTouchingChangedListener {
		public void onTouchingChanged(final String s);
	}
}
