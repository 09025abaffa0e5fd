/*
 * Feeds a ViewPager with one page per StatisticsBean: a vertical, centred LinearLayout holding a
 * square line chart above the bean's name, drawn in the bean's colour. The views are built fresh
 * each time a page is instantiated and stored back into the bean. That is how destroyItem finds
 * the same parent view to remove. Position 4 is handled apart: it gets an empty LinearLayout that
 * is never added to the pager, and destroyItem removes nothing for it.
 */
package com.bradatro.eforp.views.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.eforp.models.StatisticsBean;
import com.bradatro.eforp.view.LineChartView;
import com.xd.training.R;

import java.util.List;

public class StatisticsAdapter extends PagerAdapter {
	private List<StatisticsBean> list;
	private Context c;
	private int width;

	public StatisticsAdapter(Context c, List<StatisticsBean> list, int width) {
		this.list = list;
		this.c = c;
		this.width = width;
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		if (arg1 != 4) {
			((ViewPager) arg0).removeView(list.get(arg1).getParentView());
		}
	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		if (arg1 != 4) {
			addView(list.get(arg1));

			StatisticsBean bean = list.get(arg1);
			// The chart is filled from the bean's x values, chart data, max x and axis steps, and
			// only after addView has created the chart on the bean.
			list.get(arg1).getChartView().initView(bean.getX(),
					bean.getChartData(), bean.getMaxX(), bean.getAxisSteps());
			((ViewPager) arg0).addView(list.get(arg1).getParentView(), 0);

			// isViewFromObject compares by identity, so the key returned here must be the very
			// view that was added to the pager.
			return list.get(arg1).getParentView();
		} else {
			return new LinearLayout(c);
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {

		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {

		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

	private void addView(StatisticsBean s) {
		s.setChartView(new LineChartView(c));
		// Width is used for both sides, so the chart is square; for example, width 600 gives a 600
		// by 600 chart.
		s.getChartView().setLayoutParams(
				new LinearLayout.LayoutParams(width, width));
		s.setParentView(new LinearLayout(c));
		s.getParentView().setOrientation(LinearLayout.VERTICAL);
		s.getParentView().setGravity(Gravity.CENTER);
		s.getParentView().setBackgroundResource(R.drawable.point);
		s.getParentView().addView(s.getChartView());
		TextView tv = new TextView(c);
		tv.setText(s.getName());
		tv.setTextColor(s.getColor());
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTextSize(20);
		s.getParentView().addView(tv);
	}
}
