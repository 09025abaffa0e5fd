/*
 * A GridView that asks for enough height to lay out every row, so it works inside a scrolling
 * parent that would otherwise give it only one row.
 */
package com.bradatro.eforp.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表行或 ScrollView 里的 GridView: 高度随内容撑开, 显示全部行。
 */
public class AutoSizeGridView extends GridView {

	public AutoSizeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec's size bits. With
		// AT_MOST, GridView measures all its children and takes their full height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
