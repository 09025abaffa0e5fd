package org.xclcharts.chart;

import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

import java.util.List;

/**
 * Stand-in for XCL-Charts: one line (its values, colour, dot and line style, value labels), drawn by LineChart.
 */
public class LineData {
	public static class LabelOptions {
		XEnum.LabelBoxStyle boxStyle = XEnum.LabelBoxStyle.TEXT;

		public void setLabelBoxStyle(XEnum.LabelBoxStyle style) {
			boxStyle = style;
		}
	}

	final String key;
	final List<Double> values;
	final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint dotLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final LabelOptions labelOptions = new LabelOptions();
	XEnum.DotStyle dotStyle;
	XEnum.LineStyle lineStyle = XEnum.LineStyle.SOLID;
	boolean labelVisible;
	float labelAngle;

	public LineData(String key, List<Double> values, int color) {
		this.key = key;
		this.values = values;
		linePaint.setColor(color);
		linePaint.setStrokeWidth(3);
		linePaint.setStyle(Paint.Style.STROKE);
		dotPaint.setColor(color);
		dotLabelPaint.setColor(color);
	}

	public void setDotStyle(XEnum.DotStyle style) {
		dotStyle = style;
	}

	public void setLineStyle(XEnum.LineStyle style) {
		lineStyle = style;
	}

	public void setLabelVisible(boolean visible) {
		labelVisible = visible;
	}

	public void setItemLabelRotateAngle(float angle) {
		labelAngle = angle;
	}

	public Paint getDotPaint() {
		return dotPaint;
	}

	public Paint getDotLabelPaint() {
		return dotLabelPaint;
	}

	public LabelOptions getLabelOptions() {
		return labelOptions;
	}
}
