/*
 * List view with a pull-to-refresh header driven by a small state machine over DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. The intercept hook records where a downward
 * drag may start. onTouchEvent turns the drag distance into header padding and a state. A release
 * either starts a refresh through the owning PullDownView or snaps the header back. Reaching the
 * last item after a real user drag asks PullDownView to load more, and touches or scrolls also
 * hide an optional input view and the soft keyboard.
 */
package com.bradatro.eforp.view;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xd.training.R;

/**
 * 下拉刷新列表: 唯一的头部(位置0)是下拉头, 拉过头部高度松手即刷新; 滚到底时通知 PullDownView 自动加载更多。
 */
public class ScrollOverListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Header states; REFRESHING ends only through onRefreshComplete or setState.
	 */
	public static final int RELEASE_TO_REFRESH = 0;
	public static final int PULL_TO_REFRESH = 1;
	public static final int REFRESHING = 2;
	public static final int DONE = 3;
	/** 下拉距离与头部位移之比 */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headHeight;
	private int state = DONE;
	/**
	 * The y where the pull started while the list was at the top; -1 means no pull can start from
	 * this gesture yet.
	 */
	private float startY = -1;
	private View mView;
	/** 用户拖动过列表, 只有这时滚到底才自动加载 */
	private boolean userScrolled;
	/**
	 * Set by PullDownView; every use checks it for null first.
	 */
	PullDownView pullDownView;

	public ScrollOverListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_down_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measuring with UNSPECIFIED before the header is attached gives its natural height, which
		// is used both to hide it and as the pull threshold.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// A negative top padding of the full height pushes the header out of view while it keeps
		// its list slot.
		headView.setPadding(0, -headHeight, 0, 0);
		// Not selectable, so taps on the header cause no item click.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	/** 收起输入栏的视图(如评论栏) */
	public void setmView(View view) {
		mView = view;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	/** 按当前状态显示下拉头 */
	public void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			// Keeps the header fully open while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			// DONE, or any unknown value, collapses the header out of sight again.
			headView.setPadding(0, -headHeight, 0, 0);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	/** 刷新结束: 收起头部, 记下更新时间 */
	void onRefreshComplete() {
		state = DONE;
		// Shows the local time of completion in the last-updated line.
		lastUpdatedTextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		changeHeaderViewByState();
	}

	/** 列表在最上面: 收起的下拉头高为0, 第一行顶在最上时也算 */
	private boolean atTop() {
		int first = getFirstVisiblePosition();
		return first == 0 || first == 1 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
	}

	/** 按下时(行也会收到按下)记下起点 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			hideView();
			// When the list is not at the top, -1 defers the start; onTouchEvent records it as
			// soon as a move reaches the top.
			startY = atTop() ? ev.getY() : -1;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Marks a real drag, which the next scroll to the end needs before it may auto-load.
			userScrolled = true;
			if (startY < 0 && atTop()) {
				startY = ev.getY();
			}
			if (startY >= 0 && state != REFRESHING) {
				// Finger travel is divided by RATIO (3), so a 150px drag moves the header 50px;
				// the integer division gives 0 for moves under 3px.
				int offset = (int) (ev.getY() - startY) / RATIO;
				if (offset > 0) {
					// A pull is not a scroll toward the end, so it must not start auto loading.
					userScrolled = false;
					// Reaching the header's own height switches to release mode: with headHeight
					// 60, a 180px drag gives offset 60 and RELEASE_TO_REFRESH, while 150px gives
					// 50 and PULL_TO_REFRESH.
					state = offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					changeHeaderViewByState();
					// Top padding grows from -headHeight toward 0 and beyond, so the header slides
					// in by offset pixels.
					headView.setPadding(0, offset - headHeight, 0, 0);
					// Keeps the list pinned at the header while it stretches; returning true skips
					// the list's own scrolling for this move.
					setSelection(0);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Every gesture ends its own pull; the next pull must start again from a fresh down or
			// from a move at the top.
			startY = -1;
			if (state == RELEASE_TO_REFRESH || state == PULL_TO_REFRESH) {
				// 下拉结束不算点击了按下的那一行
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			if (state == RELEASE_TO_REFRESH) {
				// REFRESHING keeps the header open until PullDownView.RefreshComplete calls
				// onRefreshComplete.
				state = REFRESHING;
				changeHeaderViewByState();
				if (pullDownView != null) {
					pullDownView.refresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				// A pull released before the threshold just collapses the header.
				state = DONE;
				changeHeaderViewByState();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void hideView() {
		if (mView != null && mView.getVisibility() == View.VISIBLE) {
			// Acts only when the view is shown, so repeated touches do not keep calling the
			// keyboard service.
			mView.setVisibility(View.GONE);
			((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any start of scrolling, by touch or fling, hides the input view.
		if (scrollState != SCROLL_STATE_IDLE) {
			hideView();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last item is on screen, for example first 10 plus 5 visible against a
		// total of 15; calls with nothing visible are ignored.
		if (userScrolled && pullDownView != null && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Cleared so one drag starts at most one load; another move is needed to arm it again.
			userScrolled = false;
			pullDownView.autoFetchMore();
		}
	}
}
