/*
 * Base chart view that supplies density-scaled default paddings to subclasses; its size-change
 * hook only passes through to ChartView.
 */
package com.bradatro.eforp.view;

import android.content.Context;
import android.util.AttributeSet;

import org.xclcharts.common.DensityUtil;
import org.xclcharts.view.ChartView;

public class LineChartBaseView extends ChartView{

	public LineChartBaseView(Context context) {
		super(context);
	}

	public LineChartBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LineChartBaseView(Context context, AttributeSet attrs,
        int defStyle) {
        super(context, attrs,defStyle);
    }
	
	//设置内边距
	protected int[] getBarLnDefaultSpadding()
	{
		// The array order is left, top, right, bottom (40, 60, 20, 40 dp), each converted to
		// pixels; at a density of 2 the top value becomes about 120 px.
		int ltrb[]=new int[4];
		ltrb[0] = DensityUtil.dip2px(this.getContext() , 40);
		ltrb[1] = DensityUtil.dip2px(this.getContext() , 60);		
		ltrb[2] = DensityUtil.dip2px(this.getContext() , 20);
		ltrb[3] = DensityUtil.dip2px(this.getContext() , 40);			
		return ltrb;
	}
	
	//设置内边距
	protected int[] getPieDefaultSpadding()
	{
		// Same left, top, right, bottom order, with 20 dp on the left, right and bottom and 65 dp
		// on top.
		int ltrb[]=new int[4];
		ltrb[0] = DensityUtil.dip2px(this.getContext() , 20);
		ltrb[1] = DensityUtil.dip2px(this.getContext() , 65);		
		ltrb[2] = DensityUtil.dip2px(this.getContext() , 20);
		ltrb[3] = DensityUtil.dip2px(this.getContext() , 20);	
		return ltrb;
	}	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{		
		super.onSizeChanged(w, h, oldw, oldh);
	}		
}
