package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XCL-Charts: plain drawing of the lines handed to it, over categories on the x axis
 * and a value axis from 0 to the axis max in steps, inside the padding of the chart's range.
 */
public class LineChart {
	private List<String> categories = new ArrayList<String>();
	private List<LineData> lines = new ArrayList<LineData>();
	private double axisMax = 10, axisSteps = 2;
	private float left, top, right, bottom, width, height;
	private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart() {
		axisPaint.setColor(Color.GRAY);
		axisPaint.setTextSize(20);
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public void setDataSource(List<LineData> lines) {
		this.lines = lines;
	}

	public void setAxisMax(double max) {
		axisMax = max;
	}

	public void setAxisSteps(double steps) {
		axisSteps = steps;
	}

	public void setPadding(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public void setChartRange(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void render(Canvas canvas) {
		float x0 = left, y0 = height - bottom, w = width - left - right, h = height - top - bottom;
		if (w <= 0 || h <= 0 || axisMax <= 0)
			return;
		canvas.drawLine(x0, y0, x0 + w, y0, axisPaint);
		canvas.drawLine(x0, y0, x0, y0 - h, axisPaint);
		for (double v = 0; axisSteps > 0 && v <= axisMax; v += axisSteps) {
			float y = (float) (y0 - h * v / axisMax);
			canvas.drawText(String.valueOf((int) v), 2, y, axisPaint);
		}
		int n = Math.max(categories.size(), 1);
		float dx = n > 1 ? w / (n - 1) : 0;
		for (int i = 0; i < categories.size(); i++)
			canvas.drawText(categories.get(i), x0 + i * dx, y0 + axisPaint.getTextSize(), axisPaint);
		for (LineData line : lines) {
			line.linePaint.setPathEffect(line.lineStyle == XEnum.LineStyle.DASH ? new DashPathEffect(new float[] { 10, 6 }, 0) : null);
			Path path = new Path();
			for (int i = 0; i < line.values.size(); i++) {
				float x = x0 + i * dx, y = (float) (y0 - h * line.values.get(i) / axisMax);
				if (i == 0)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
				if (line.dotStyle == XEnum.DotStyle.DOT)
					canvas.drawCircle(x, y, 5, line.dotPaint);
				if (line.labelVisible) {
					canvas.save();
					canvas.rotate(line.labelAngle, x, y);
					canvas.drawText(String.valueOf(line.values.get(i)), x, y - 8, line.dotLabelPaint);
					canvas.restore();
				}
			}
			canvas.drawPath(path, line.linePaint);
		}
	}
}
