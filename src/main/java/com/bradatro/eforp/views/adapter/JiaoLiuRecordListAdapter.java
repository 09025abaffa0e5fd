/*
 * Binds task beans to rows showing content, an importance marker, a date range, and a
 * creator/progress/state line; tapping a row opens JiaoLiuRecordDetailActivity with the task ID.
 * The row building lives in the static getRowView so RenwuSectionAdapter builds its child rows the
 * same way. In mode 0 a bean whose isShow() is true also shows its day-type heading.
 */
package com.bradatro.eforp.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradatro.eforp.models.JiLuListBean;
import com.bradatro.eforp.views.activity.JiaoLiuRecordDetailActivity;
import com.xd.training.R;

import java.util.ArrayList;

/**
 * 任务列表：mode 0 在每个日期分类(DayType)的第一项上显示分类标题，1 为普通列表；点一行打开任务详情
 */
public class JiaoLiuRecordListAdapter extends BaseAdapter {
	/**
	 * Indexed by bean.getDayType(): 0 overdue, 1 today, 2 tomorrow, 3 later.
	 */
	private static final String[] sections = { "过期", "今天", "明天", "以后" };
	/**
	 * Indexed by the parsed getState() value: "0" in progress, "1" done, "2" awaiting review.
	 */
	private static final String[] states = { "进行中", "已完成", "待评价" };
	private Activity mActivity;
	private ArrayList<JiLuListBean> list;
	private int mode;

	public JiaoLiuRecordListAdapter(Activity activity, ArrayList<JiLuListBean> list, int mode, int isLook) {
		this.mActivity = activity;
		this.list = list;
		this.mode = mode;
	}

	public void updateList(ArrayList<JiLuListBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public JiLuListBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JiLuListBean bean = getItem(position);
		// A heading is drawn only when both hold: list mode 0, and the bean is flagged to show
		// one.
		return getRowView(mActivity, bean, convertView, mode == 0 && bean.isShow());
	}

	/** 一行任务（RenwuSectionAdapter 的子项也用它） */
	static View getRowView(final Activity activity, final JiLuListBean bean, View convertView, boolean showSection) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.jiaoliu_calendar_recordlist_item, null);
		}
		TextView section = (TextView) convertView.findViewById(R.id.section);
		section.setVisibility(showSection ? View.VISIBLE : View.GONE);
		if (showSection) {
			section.setText(sections[bean.getDayType()]);
		}
		((TextView) convertView.findViewById(R.id.content)).setText(bean.getWorkContent());
		// Shown only for a case-insensitive "True"; null or any other value hides it. The time
		// text below is StartDate alone when EndDate is null, otherwise "start 至 end".
		convertView.findViewById(R.id.Isimportant).setVisibility(
				"True".equalsIgnoreCase(bean.getIsImportant()) ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.time)).setText(bean.getStartDate()
				+ (bean.getEndDate() == null ? "" : " 至 " + bean.getEndDate()));
		String state;
		// Any failure, whether a null state, non-numeric text or an index outside 0..2, leaves the
		// label empty. For example "1" gives 已完成 and "7" gives "".
		try {
			state = states[Integer.parseInt(bean.getState())];
		} catch (Exception e) {
			state = "";
		}
		((TextView) convertView.findViewById(R.id.record_share_prograss)).setText(
				(bean.getCreateUser() == null ? "" : bean.getCreateUser().getName() + "分派  ")
						+ "进度" + (bean.getProgress() == null ? "0" : bean.getProgress()) + "%  " + state);
		// For example, with no creator, a null progress and state "0", the line reads "进度0%  进行中".
		convertView.findViewById(R.id.jlrdli_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, JiaoLiuRecordDetailActivity.class);
				intent.putExtra("ID", bean.getID());
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		return convertView;
	}
}
