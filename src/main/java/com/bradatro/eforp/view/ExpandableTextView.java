/*
 * Vertical layout that limits a child text view to a fixed number of lines and opens or closes it
 * from a child button. setText marks a relayout; the next onMeasure measures the full text, hides
 * the button when the text fits, and otherwise reapplies the collapsed limit and shows the button.
 * In lists, the three-argument setText restores each row's state from a shared SparseBooleanArray
 * keyed by position and records later clicks there, because recycled rows reuse the same view.
 */
package com.bradatro.eforp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.training.R;

/**
 * 可展开的文字: 子视图 expandable_text 超过 maxCollapsedLines 行时收起, 点 expand_collapse 展开/收起;
 * 列表里用 setText(text, collapsedStatus, position) 记住每行的展开状态。
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	private TextView mTv;
	private View mButton;
	private boolean mRelayout;
	/**
	 * Starts collapsed; the button's icon or label shows the action a click will perform.
	 */
	private boolean mCollapsed = true;
	private int mMaxCollapsedLines;
	private int mAnimationDuration;
	private float mAnimAlphaStart;
	private Drawable mExpandDrawable;
	private Drawable mCollapseDrawable;
	/**
	 * Owned by the caller and shared across rows; it stays null unless the three-argument setText
	 * is used, and while it is null clicks are not recorded.
	 */
	private SparseBooleanArray mCollapsedStatus;
	private int mPosition;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
		mMaxCollapsedLines = a.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, 8);
		mAnimationDuration = a.getInt(R.styleable.ExpandableTextView_animDuration, 300);
		mAnimAlphaStart = a.getFloat(R.styleable.ExpandableTextView_animAlphaStart, 0.7f);
		mExpandDrawable = a.getDrawable(R.styleable.ExpandableTextView_expandDrawable);
		mCollapseDrawable = a.getDrawable(R.styleable.ExpandableTextView_collapseDrawable);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both children must exist in the inflated layout with these ids; the cast and
		// setOnClickListener rely on that.
		mTv = (TextView) findViewById(R.id.expandable_text);
		mButton = findViewById(R.id.expand_collapse);
		mButton.setOnClickListener(this);
		showButtonState();
	}

	private void showButtonState() {
		if (mButton instanceof ImageView) {
			((ImageView) mButton).setImageDrawable(mCollapsed ? mExpandDrawable : mCollapseDrawable);
		} else if (mButton instanceof TextView) {
			((TextView) mButton).setText(mCollapsed ? R.string.wenda_detail_summary_expand
					: R.string.wenda_detail_summary_collapse);
		}
	}

	@Override
	public void onClick(View v) {
		mCollapsed = !mCollapsed;
		if (mCollapsedStatus != null) {
			mCollapsedStatus.put(mPosition, mCollapsed);
		}
		showButtonState();
		// A click does not set mRelayout, so the button stays visible and only the line limit
		// changes; Integer.MAX_VALUE removes the limit.
		mTv.setMaxLines(mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
		// Fades the text from the configured alpha (0.7 by default) back to fully opaque over
		// mAnimationDuration ms (300 by default).
		mTv.setAlpha(mAnimAlphaStart);
		mTv.animate().alpha(1f).setDuration(mAnimationDuration);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only a pending setText starts the line-count pass; ordinary layouts and a hidden view
		// measure normally.
		if (!mRelayout || getVisibility() == View.GONE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		mRelayout = false;
		// The first measure runs with the button gone and no line limit, so getLineCount reflects
		// the full text.
		mButton.setVisibility(View.GONE);
		mTv.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Text that fits within mMaxCollapsedLines (8 by default) keeps the button hidden and
		// needs no second pass.
		if (mTv.getLineCount() <= mMaxCollapsedLines) {
			return;
		}
		// An expanded row keeps unlimited lines but still gets the button, so it can be collapsed
		// again.
		if (mCollapsed) {
			mTv.setMaxLines(mMaxCollapsedLines);
		}
		mButton.setVisibility(View.VISIBLE);
		// The second measure takes in the now visible button and the reduced line count.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setText(CharSequence text) {
		mRelayout = true;
		mTv.setText(text);
		// Null or empty text hides the whole view; mRelayout then stays set until the view is
		// measured while visible.
		setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		requestLayout();
	}

	public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
		mCollapsedStatus = collapsedStatus;
		mPosition = position;
		// Rows that were never toggled default to collapsed; showButtonState runs before setText
		// so the button matches the restored state.
		mCollapsed = collapsedStatus.get(position, true);
		showButtonState();
		setText(text);
	}

	public CharSequence getText() {
		// Before inflation finishes there is no text view, so an empty string is returned.
		return mTv == null ? "" : mTv.getText();
	}
}
