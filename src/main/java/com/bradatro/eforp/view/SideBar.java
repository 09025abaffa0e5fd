/*
 * Draws 27 labels (A to Z, then #) in equal slices down the view's height and turns vertical
 * touches into the label under the finger. onTouchEvent maps the touch Y to an index and stores it
 * in mChoose, which onDraw uses to pick the highlighted label. The listener and the optional
 * preview TextView are told only when that index changes. Lifting or cancelling the touch clears
 * the choice and hides the preview.
 */
package com.bradatro.eforp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的 A-Z 字母栏: 手指按下或滑过某个字母时回调该字母, 并在 setTextView 给的视图里放大显示。
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	private TextView mTextDialog;
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each label gets an equal slice: a 540-pixel view gives 20 pixels per label. Text size is
		// 80% of the smaller of the slice and the width, so 16 whenever the width is at least 20
		// pixels.
		float itemHeight = (float) getHeight() / LETTERS.length;
		mPaint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#2D8CF0") : Color.parseColor("#666666"));
			// The baseline sits 20% of a slice above the slice's lower edge; with a slice of 20,
			// index 0 draws at y = 16.
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Uses the same slicing as onDraw. y = 250 on a 540-pixel view gives 250 / 540 * 27 =
		// 12.5, truncated to 12, which is "M". A Y above or below the view gives an index outside
		// 0..26, which the range check below ignores.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (c != mChoose && c >= 0 && c < LETTERS.length) {
			// Reached only when the index changed and lies in 0..26, so sliding within one label
			// fires the listener once.
			setBackgroundColor(0x22000000);
			mChoose = c;
			if (mListener != null) {
				mListener.onTouchingLetterChanged(LETTERS[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
		}
		// Redraws after every event so the highlight follows mChoose. Returning true keeps the
		// MOVE and UP events of the same gesture coming here.
		invalidate();
		return true;
	}
}
