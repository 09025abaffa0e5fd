/*
 * A ViewPager whose interception can be switched off for the rest of a gesture through a static
 * flag shared by every instance.
 */
package com.bradatro.eforp.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页面的 ViewPager: 日历格子上横滑时(setTouchIntercept(false))不拦截触摸, 让日历自己翻月。
 */
public class MainViewPager extends ViewPager {

	private static boolean touchIntercept = true;

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setTouchIntercept(boolean intercept) {
		touchIntercept = intercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 每次按下先恢复拦截, 按在日历格子上时格子随即关掉
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// ACTION_DOWN turns interception back on, so one gesture's opt-out never carries into
			// the next. A child can clear it again during the same gesture.
			touchIntercept = true;
		}
		// With the flag off, the pager never takes the gesture, and the child handles horizontal
		// moves itself.
		return touchIntercept && super.onInterceptTouchEvent(ev);
	}
}
