package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.xclcharts.chart.LineChart;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for XCL-Charts: a view that draws the charts its subclass binds (bindChart), each over the
 * view's whole size.
 */
public class ChartView extends View {

	public ChartView(Context context) {
		super(context);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public List<LineChart> bindChart() {
		return Collections.emptyList();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (LineChart chart : bindChart()) {
			chart.setChartRange(getWidth(), getHeight());
			chart.render(canvas);
		}
	}
}
