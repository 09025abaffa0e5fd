/*
 * Holds the data and display settings for one line chart with two series. Callers fill y1 and y2,
 * then call autoMaxAndAxisSteps to size the axis from their largest value before reading getMaxX
 * and getAxisSteps. Each call to getChartData builds two xclcharts LineData series from the
 * current y1 and y2. The chart and parent views are only stored here.
 */
package com.bradatro.eforp.models;

import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

import com.bradatro.eforp.view.LineChartView;

import java.util.LinkedList;

import org.xclcharts.chart.LineData;
import org.xclcharts.renderer.XEnum;

public class StatisticsBean {

	private String name = ""; // 图表名称
	private LineChartView chartView; // 图表1
	private LinearLayout parentView;
	private int color; // 颜色
	private LinkedList<String> x = new LinkedList<String>();
	private LinkedList<Double> y1 = new LinkedList<Double>();
	private LinkedList<Double> y2 = new LinkedList<Double>();
	private LinkedList<LineData> chartData = new LinkedList<LineData>(); // 图表数据1
	private int maxX; // 横坐标最大值1
	private int axisSteps; // 坐标步长1
	private int id; // 与服务端交互数据的ID

	public StatisticsBean(String name, int color, int maxX, int axisSteps, int id) {
		this.name = name;
		this.color = color;
		this.maxX = maxX;
		this.axisSteps = axisSteps;
		this.id = id;
		// Seeds both series with one near-zero value so each list is non-empty, because
		// autoMaxAndAxisSteps reads element 0 and would throw on an empty list, as it would after
		// setY1 or setY2 with an empty one.
		y1.add(0.00001d);
		y2.add(0.00001d);
	}

	public LinearLayout getParentView() {
		return parentView;
	}

	public void setParentView(LinearLayout parentView) {
		this.parentView = parentView;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LineChartView getChartView() {
		return chartView;
	}

	public void setChartView(LineChartView chartView) {
		this.chartView = chartView;
	}

	/**
	 * Each call rebuilds chartData as the two series of the current y1 and y2.
	 */
	public LinkedList<LineData> getChartData() {
		// Clearing first stops repeated calls from piling up, since without it each call would add
		// two more series.
		chartData.clear();
		chartDataSet();
		return chartData;
	}

	public void setChartData(LinkedList<LineData> chartData) {
		this.chartData = chartData;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public LinkedList<String> getX() {
		return x;
	}

	public void setX(LinkedList<String> x) {
		this.x = x;
	}

	public LinkedList<Double> getY1() {
		return y1;
	}

	public void setY1(LinkedList<Double> y1) {
		this.y1 = y1;
	}

	public LinkedList<Double> getY2() {
		return y2;
	}

	public void setY2(LinkedList<Double> y2) {
		this.y2 = y2;
	}

	public int getMaxX() {
		return maxX;
	}

	public void setMaxX(int maxX) {
		this.maxX = maxX;
	}

	public int getAxisSteps() {
		return axisSteps;
	}

	public void setAxisSteps(int axisSteps) {
		this.axisSteps = axisSteps;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 自动调整后的最大值和步长
	 */
	public void autoMaxAndAxisSteps() {
		double max1, max2;
		max1 = y1.get(0);
		for (int i = 1; i < y1.size(); i++) {
			if (y1.get(i) > max1) {
				max1 = y1.get(i);
			}
		}

		max2 = y2.get(0);
		for (int i = 1; i < y2.size(); i++) {
			if (y2.get(i) > max2) {
				max2 = y2.get(i);
			}
		}
		// 找到较大的一个
		int max;
		if (max1 > max2) {
			// The cast truncates toward zero, so a peak of 9.9 becomes 9, and on a tie max2 is
			// used, which holds the same value.
			max = (int) max1;
		} else {
			max = (int) max2;
		}
		// Any peak below 10, including the seeded 0.00001 or a negative value, gives a fixed maxX
		// of 10 and a step of 2.
		if (max < 10) {
			maxX = 10;
			axisSteps = 2;
		} else {
			// Rounds max down to an even number and adds 2, so the top sits above the peak: max 37
			// gives maxX 38 and step 38/5 = 7, and max 10 gives maxX 12 and step 2.
			maxX = (max / 2) * 2 + 2;
			axisSteps = maxX / 5 == 0 ? 1 : maxX / 5;

		}
	}

	private void chartDataSet() {
		// Both series use the same color, with the first drawn solid and the second dashed, each
		// with white dots and left-aligned white labels of size 22.
		LineData lineData1 = new LineData("", y1, color);
		lineData1.setDotStyle(XEnum.DotStyle.DOT);
		lineData1.getDotPaint().setColor(Color.WHITE);
		lineData1.setLineStyle(XEnum.LineStyle.SOLID);
		lineData1.setLabelVisible(true);
		lineData1.getDotLabelPaint().setColor(Color.WHITE);
		lineData1.getDotLabelPaint().setTextSize(22);
		lineData1.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
		lineData1.setItemLabelRotateAngle(0f);
		lineData1.getLabelOptions().setLabelBoxStyle(XEnum.LabelBoxStyle.TEXT);

		LineData lineData2 = new LineData("", y2, color);
		lineData2.setDotStyle(XEnum.DotStyle.DOT);
		lineData2.getDotPaint().setColor(Color.WHITE);
		lineData2.setLineStyle(XEnum.LineStyle.DASH);
		lineData2.setLabelVisible(true);
		lineData2.getDotLabelPaint().setColor(Color.WHITE);
		lineData2.getDotLabelPaint().setTextSize(22);
		lineData2.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
		lineData2.setItemLabelRotateAngle(0f);
		lineData2.getLabelOptions().setLabelBoxStyle(XEnum.LabelBoxStyle.TEXT);

		chartData.add(lineData1);
		chartData.add(lineData2);
	}
}
