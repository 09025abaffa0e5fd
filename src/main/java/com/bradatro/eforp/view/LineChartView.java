/*
 * Line chart view that keeps one chart object for its whole life. initView fills it with labels,
 * series and the vertical axis range, then requests a redraw. bindChart hands that same instance
 * to LineChartBaseView.
 */
package com.bradatro.eforp.view;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 统计折线图: initView 给出横轴标签、折线和纵轴最大值与步长, 再次调用即以新数据重画。
 */
public class LineChartView extends LineChartBaseView {

	private final LineChart chart = new LineChart();

	public LineChartView(Context context) {
		super(context);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initView(LinkedList<String> labels, LinkedList<LineData> chartData, int axisMax, int axisSteps) {
		// The base view returns padding as an array in left, top, right, bottom order.
		int[] ltrb = getBarLnDefaultSpadding();
		chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
		chart.setCategories(labels);
		chart.setDataSource(chartData);
		// Sets the top value and step of the vertical axis; each later call overwrites them.
		chart.setAxisMax(axisMax);
		chart.setAxisSteps(axisSteps);
		invalidate();
	}

	@Override
	public List<LineChart> bindChart() {
		return Collections.singletonList(chart);
	}
}
