/*
 * Expandable task list whose groups are GroupRenwuModel sections and whose children are their
 * JiLuListBean tasks. Group rows show only the section name. Child rows are built by
 * JiaoLiuRecordListAdapter.getRowView with the heading turned off, because the group row already
 * names the section. updateList replaces the list reference and redraws.
 */
package com.bradatro.eforp.views.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bradatro.eforp.models.JiLuListBean;
import com.teldanex.jiaoliu.GroupRenwuModel;
import com.xd.training.R;

import java.util.ArrayList;

/**
 * 按 过期/今天/明天/以后 分组的任务列表
 */
public class RenwuSectionAdapter extends BaseExpandableListAdapter {
	private Activity mActivity;
	private ArrayList<GroupRenwuModel> list;

	public RenwuSectionAdapter(Activity activity, ArrayList<GroupRenwuModel> list) {
		this.mActivity = activity;
		this.list = list;
	}

	public void updateList(ArrayList<GroupRenwuModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Relies on getChildList() never being null; GroupRenwuModel starts with an empty list.
		return list.get(groupPosition).getChildList().size();
	}

	@Override
	public GroupRenwuModel getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public JiLuListBean getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getChildList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child IDs repeat across groups (each group's first child is 0). hasStableIds returns
		// false, so the list does not rely on them being unique.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.rw_group_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.rw_sectionName)).setText(getGroup(groupPosition).getSectionName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// false hides the per-row heading, which would only repeat the group title.
		return JiaoLiuRecordListAdapter.getRowView(mActivity, getChild(groupPosition, childPosition), convertView,
				false);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
