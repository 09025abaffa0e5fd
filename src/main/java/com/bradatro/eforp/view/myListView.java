/*
 * Lays out every row of a BaseAdapter as a child of a vertical LinearLayout, so the whole list
 * takes its full height inside a scrolling parent. The observer rebuilds all rows whenever the
 * adapter reports a change.
 */
package com.bradatro.eforp.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 放在 ScrollView 里的"列表": 把适配器的每一行都作为子视图纵向排开, 数据变化时重排。
 */
public class myListView extends LinearLayout {

	private BaseAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}
	};

	public myListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Unregisters from the previous adapter first so its changes no longer rebuild this view. It
	 * then registers with the new adapter and fills at once.
	 */
	public void setSelfAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		fillViews();
	}

	private void fillViews() {
		// Rows are never recycled: every change removes all children and calls getView with a null
		// convertView for each position.
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			addView(mAdapter.getView(i, null, this));
		}
	}
}
