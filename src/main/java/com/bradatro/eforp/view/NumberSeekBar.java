/*
 * Seek bar that draws a bubble drawable above the thumb, with the progress as a whole percentage
 * inside it. The bubble's height depends on the text metrics and both padding pairs. setMyPadding
 * reserves that height in the top padding, so text size and paddings should be set before it.
 * onDraw then draws into the reserved strip.
 */
package com.bradatro.eforp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.xd.training.R;

/**
 * 在滑块上方的气泡里显示当前百分比的进度条。
 */
public class NumberSeekBar extends SeekBar {

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable mBubble;
	private int mImagePaddingH, mImagePaddingV;
	private int mTextPaddingH, mTextPaddingV;

	public NumberSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBubble = getResources().getDrawable(R.drawable.numberseekbar_background);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// The default size is 20 raw pixels, not scaled for density.
		mTextPaint.setTextSize(20);
	}

	public void setTextSize(int size) {
		mTextPaint.setTextSize(size);
		invalidate();
	}

	public void setTextColor(int color) {
		mTextPaint.setColor(color);
		invalidate();
	}

	/** 内边距, 上边另留出气泡的高度 */
	public void setMyPadding(int left, int top, int right, int bottom) {
		// The bubble height is taken when this is called; later changes to text size or paddings
		// do not resize the reserved strip.
		setPadding(left, top + bubbleHeight(), right, bottom);
	}

	/** 气泡图片在文字外的左右、上下边距 */
	public void setImagePadding(int horizontal, int vertical) {
		mImagePaddingH = horizontal;
		mImagePaddingV = vertical;
		invalidate();
	}

	/** 文字在气泡内的左右、上下偏移 */
	public void setTextPadding(int horizontal, int vertical) {
		mTextPaddingH = horizontal;
		mTextPaddingV = vertical;
		invalidate();
	}

	public String getCurrentProText() {
		// Integer division truncates, so progress 2 of 3 shows 66%; a max of 0 shows 0% instead of
		// dividing by zero.
		return (getMax() == 0 ? 0 : getProgress() * 100 / getMax()) + "%";
	}

	private int bubbleHeight() {
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Text height (descent minus ascent) plus both vertical paddings, top and bottom: 24px of
		// text with paddings 4 and 2 gives 24+12=36.
		return (int) (fm.descent - fm.ascent) + 2 * (mImagePaddingV + mTextPaddingV);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = getCurrentProText();
		int available = getWidth() - getPaddingLeft() - getPaddingRight();
		// The bubble follows progress across the padded track width using integer math: width 200
		// at progress 1 of 3 puts x at paddingLeft+66.
		float x = getPaddingLeft() + (getMax() == 0 ? 0 : available * getProgress() / getMax());
		// Half the bubble width is half the text width plus both horizontal paddings.
		int halfWidth = (int) mTextPaint.measureText(text) / 2 + mImagePaddingH + mTextPaddingH;
		int bottom = getPaddingTop();
		// The bubble ends at the top padding and is clamped so it never starts above the view's
		// top edge.
		int top = Math.max(0, bottom - bubbleHeight());
		mBubble.setBounds((int) x - halfWidth, top, (int) x + halfWidth, bottom);
		mBubble.draw(canvas);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// The bubble's vertical centre minus the midpoint of ascent and descent gives a baseline
		// that centres the text; the text paddings then shift it.
		canvas.drawText(text, x + mTextPaddingH, (top + bottom) / 2f - (fm.ascent + fm.descent) / 2 + mTextPaddingV, mTextPaint);
	}
}
