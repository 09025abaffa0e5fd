/*
 * LinearLayout subclass that adds nothing beyond the two-argument XML constructor.
 */
package com.bradatro.eforp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 同事圈页的根布局(软键盘弹出时随窗口改变大小)。
 */
public class ResizeLayout extends LinearLayout {

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
