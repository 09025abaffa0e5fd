/*
 * A GridView that sizes itself to all its rows, and hands touches that land outside any cell to an
 * optional listener instead of normal grid handling.
 */
package com.bradatro.eforp.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 点在没有格子的空白处时回调的 GridView(群成员页借此退出编辑状态), 高度随内容撑开。
 */
public class MyGridView extends GridView {

	public interface OnTouchInvalidPositionListener {
		boolean onTouchInvalidPosition(int motionEvent);
	}

	private OnTouchInvalidPositionListener mListener;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Same measure spec as AutoSizeGridView: the largest size MeasureSpec can hold, AT_MOST,
		// so every row is laid out.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// pointToPosition returns INVALID_POSITION over gaps and empty space. There the listener's
		// return value becomes the touch result and super is skipped; without a listener every
		// touch goes to super.
		if (mListener != null && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
			return mListener.onTouchInvalidPosition(ev.getActionMasked());
		}
		return super.onTouchEvent(ev);
	}
}
