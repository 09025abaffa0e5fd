/*
 * Small round red count label that, at construction, wraps its target in a new FrameLayout placed
 * in the target's old slot, with the label pinned to the frame's top right corner. show() and
 * hide() only change visibility.
 */
package com.bradatro.eforp.views.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 目标控件右上角的红色提示标记
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(Color.RED);
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTextSize(10);
		setGravity(Gravity.CENTER);
		// A minimum of 10 dp keeps the circle visible with one digit; at density 2 that is 20 px
		// square.
		int size = (int) (10 * context.getResources().getDisplayMetrics().density);
		setMinWidth(size);
		setMinHeight(size);
		setVisibility(View.GONE);
		// 用 FrameLayout 包住目标，标记叠在其右上角
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		// The target goes into the frame with default params; its old params move to the frame
		// instead.
		frame.addView(target);
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
		parent.addView(frame, index, lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
