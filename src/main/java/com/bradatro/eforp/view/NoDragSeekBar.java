/*
 * Seek bar that ignores every touch; returning false lets the events go to other views, so
 * progress changes only from code.
 */
package com.bradatro.eforp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 只显示进度、不能拖动的进度条。
 */
public class NoDragSeekBar extends SeekBar {

	public NoDragSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
