/*
 * Container that owns a ScrollOverListView and passes its gestures to one listener. A pull-down
 * release reaches refresh, and a tap on the footer, or reaching the list end when enabled, reaches
 * fetchMore. The caller must close each request: RefreshComplete after a refresh and notifyDidMore
 * after a load. fetchMore refuses to run again while mIsFetchMoreing is set.
 */
package com.bradatro.eforp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.training.R;

/**
 * 下拉刷新、上拉(点底部或滚到底)加载更多的列表容器, 内含一个 ScrollOverListView。
 */
public class PullDownView extends LinearLayout {

	/**
	 * Both callbacks are started from touch or scroll handling; the implementer answers with
	 * RefreshComplete or notifyDidMore.
	 */
	public static interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private ScrollOverListView mListView;
	private View mFooterView;
	private TextView mFooterTextView;
	private View mFooterLoadingView;
	private OnPullDownListener mOnPullDownListener;
	private boolean mEnableAutoFetchMore;
	private boolean mIsFetchMoreing;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mListView = new ScrollOverListView(context);
		// The list uses this back reference to call refresh and autoFetchMore.
		mListView.pullDownView = this;
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Inflated without a parent; it is attached to the list only by addFootView.
		mFooterView = LayoutInflater.from(context).inflate(R.layout.pulldown_footer, null);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = mFooterView.findViewById(R.id.pulldown_footer_loading);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	public ScrollOverListView getListView() {
		return mListView;
	}

	void refresh() {
		if (mOnPullDownListener != null) {
			mOnPullDownListener.onRefresh();
		}
	}

	void autoFetchMore() {
		if (mEnableAutoFetchMore) {
			fetchMore();
		}
	}

	private void fetchMore() {
		// Returns early when a load is already running, when the footer is not attached, or when
		// no listener is set.
		if (mIsFetchMoreing || mListView.getFooterViewsCount() == 0 || mOnPullDownListener == null) {
			return;
		}
		// Set before onMore so a repeated tap or scroll to the end cannot start a second load
		// until notifyDidMore clears it.
		mIsFetchMoreing = true;
		mFooterTextView.setText(R.string.pull_to_refresh_refreshing_label);
		mFooterLoadingView.setVisibility(View.VISIBLE);
		mOnPullDownListener.onMore();
	}

	/** 刷新完成, 收起下拉头 */
	public void RefreshComplete() {
		mListView.onRefreshComplete();
	}

	/** 加载更多完成, 底部恢复为"更多" */
	public void notifyDidMore() {
		// Clears the busy flag; until this runs, no further load can start.
		mIsFetchMoreing = false;
		mFooterTextView.setText(R.string.pull_to_refresh_tap_label);
		mFooterLoadingView.setVisibility(View.GONE);
	}

	public void addFootView() {
		// The footer is added only once, and it is reset to its idle text first in case it was
		// left showing the loading state.
		if (mListView.getFooterViewsCount() == 0) {
			notifyDidMore();
			mListView.addFooterView(mFooterView);
		}
	}

	public void removeFootView() {
		mListView.removeFooterView(mFooterView);
	}

	/** 滚到底时是否自动加载更多; index 为触发位置(调用方都传 1) */
	public void enableAutoFetchMore(boolean enable, int index) {
		mEnableAutoFetchMore = enable;
	}

	/**
	 * Removes the footer and turns off auto loading, so neither a tap nor a scroll can reach
	 * onMore.
	 */
	public void setHideFooter() {
		removeFootView();
		mEnableAutoFetchMore = false;
	}
}
