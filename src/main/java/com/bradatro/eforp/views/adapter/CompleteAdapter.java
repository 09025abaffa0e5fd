/*
 * Adapts a list for a dropdown, where each item appears as its toString text in a one-row layout.
 */
package com.bradatro.eforp.views.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.xd.training.R;

import java.util.List;

/**
 * 单位名称自动补全列表
 */
public class CompleteAdapter<T> extends ArrayAdapter<T> {

	public CompleteAdapter(Activity activity, List<T> list) {
		super(activity, R.layout.activity_register_three_item, R.id.tv, list);
	}
}
