/*
 * Image view that pinch-zooms between 1x and 4x and can be panned once zoomed in. A
 * ScaleGestureDetector sees every touch first, and its listener keeps mScale and mMatrix in step.
 * The move handler shifts the same matrix, but only while no pinch is in progress.
 */
package com.bradatro.eforp.view;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可拖动的图片。
 */
public class DragImageView extends ImageView {

	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private float mScale = 1f;
	private float mLastX, mLastY;

	public DragImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The new total scale is clamped to [1, 4] and turned back into a step factor: at
				// mScale 3.5 a pinch factor of 1.5 asks for 5.25, which clamps to 4, so the factor
				// is 4/3.5, about 1.14.
				float factor = Math.max(1f, Math.min(4f, mScale * detector.getScaleFactor())) / mScale;
				// Must run before postScale so the zoom starts from the fitted image matrix
				// instead of from identity.
				toMatrix();
				mScale *= factor;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	/** 第一次缩放时从 FIT_CENTER 换成矩阵显示 */
	private void toMatrix() {
		if (getScaleType() != ScaleType.MATRIX) {
			mMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			// While zoomed in, a parent such as a pager is kept from taking the drag; at 1x the
			// parent may intercept.
			getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning is skipped during a pinch so the two gestures do not both move the image;
			// the last position is still updated so the next pan does not jump.
			if (mScale > 1f && !mScaleDetector.isInProgress()) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				setImageMatrix(mMatrix);
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		}
		// Every event is consumed, which keeps later moves arriving after the down.
		return true;
	}
}
