/*
 * A self-drawn on/off switch. A click flips mChecked, redraws, and then notifies the listener.
 * setCheck changes the state and redraws without notifying, so setting the state from code does
 * not send a change event back.
 */
package com.bradatro.eforp.views.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关: 点一下切换开/关并回调 OnChangeListener。
 */
public class SwitchButton extends View implements View.OnClickListener {

	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean state);
	}

	private boolean mChecked;
	private OnChangeListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	public void setCheck(boolean check) {
		mChecked = check;
		invalidate();
	}

	@Override
	public void onClick(View v) {
		mChecked = !mChecked;
		invalidate();
		if (mListener != null) {
			mListener.onChange(this, mChecked);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Defaults to 50×28 dp when the parent allows; at density 2 that is 100×56 px, and
		// resolveSize clamps it to an exact or AT_MOST spec.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth();
		mRect.set(0, 0, w, h);
		mPaint.setColor(mChecked ? Color.parseColor("#2E9E4F") : Color.parseColor("#CCCCCC"));
		// A corner radius of half the height turns the rectangle into a pill.
		canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
		mPaint.setColor(Color.WHITE);
		// The knob sits flush left when off and flush right when on, 3 px smaller than the track;
		// with h=56 and w=100 its centre is x=28 off or x=72 on, radius 25.
		canvas.drawCircle(mChecked ? w - h / 2 : h / 2, h / 2, h / 2 - 3, mPaint);
	}
}
