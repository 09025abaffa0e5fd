/*
 * Supplies rows for a list of monthly statistics, one per StatisticsBean, each inflated from the
 * month item layout. getView uses the holder pattern: a new row has its chart, tip text, three
 * dash-line views and its personal and company labels looked up once and stored in the row's tag.
 * A recycled row gets those views back from that tag.
 */
package com.bradatro.eforp.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradatro.eforp.models.StatisticsBean;
import com.bradatro.eforp.view.LineChartView;
import com.xd.training.R;

import java.util.List;

/**
 * 个人统计本月数据的适配器
 *
 */
public class StatisticMonthAdapter extends BaseAdapter{
	private final static String TAG = StatisticMonthAdapter.class.getSimpleName();
	private Context context;
	private List<StatisticsBean> statisticBeans;
	
	private LayoutInflater inflater;
	
	public StatisticMonthAdapter(Context context, List<StatisticsBean> statisticBeans) {
		this.context = context;
		this.statisticBeans = statisticBeans;
		inflater = LayoutInflater.from(this.context);
	}
	
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows and getItem is never reached
		// with it.
		return statisticBeans == null ? 0 : statisticBeans.size();
	}

	@Override
	public StatisticsBean getItem(int position) {
		return statisticBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public View lineView01; //上面的虚线view
		public LineChartView lineChartView;
		public TextView textTip; // 提示的textview
		public View dashLineView01;
		public View dashLineView02;
		public View dashLineView03;
		public TextView textPersonal;
		public TextView textCompany;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		getItem(position);
		if(view == null) {
			// Passing the parent with attachToRoot false lets the layout's own size parameters
			// apply, while the ListView still attaches the row itself.
			view = inflater.inflate(R.layout.listview_statistic_month_item, parent, false);
			holder = new ViewHolder();
			holder.lineChartView = (LineChartView) view.findViewById(R.id.line_chart_view);
			holder.textTip = (TextView) view.findViewById(R.id.text_tip);
			holder.dashLineView01 = view.findViewById(R.id.line_dash_view_01);
			holder.dashLineView02 = view.findViewById(R.id.line_dash_view_02);
			holder.dashLineView03 = view.findViewById(R.id.line_dash_view_03);
			
			holder.textPersonal = (TextView) view.findViewById(R.id.text_personal);
			holder.textCompany = (TextView) view.findViewById(R.id.text_company);
			
			// The tag carries the holder, so a recycled row skips the findViewById lookups.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
	
		return view;
	}

}
