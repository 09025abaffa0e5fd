/*
 * View that lays out equal segments in a row or a column and tracks one selected index. onMeasure
 * sizes every segment from the widest text plus gaps. segmentRect splits the inner frame evenly
 * and is used for both drawing and hit testing. onDraw clips to a rounded frame to fill the
 * background and the selected segment, then strokes the frame and dividers without the clip. A
 * release picks the segment under the finger and updates the selection, notifying the listener
 * only when it changes.
 */
package com.bradatro.eforp.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.xd.training.R;

/**
 * 分段选择控件: 文字由 texts 属性("|"分隔)或 setText 给出, 点击某段即选中并回调其序号(从0起)。
 * colors 的默认色画边框、选中段底色和未选中段文字, 其 checked 色为选中段文字; setColors 的第二个参数为未选中段底色。
 */
public class SegmentControl extends View {

	public interface OnSegmentControlClickListener {
		void onSegmentControlClick(int index);
	}

	/**
	 * Any other direction value lays the segments out vertically.
	 */
	private static final int HORIZON = 0;

	private String[] mTexts = new String[0];
	private ColorStateList mColors = ColorStateList.valueOf(Color.WHITE);
	private int mBackgroundColor = Color.TRANSPARENT;
	private int mDirection;
	private float mCornerRadius;
	/**
	 * Stroke width of the frame and the dividers; the frame is inset by half of it on every side.
	 */
	private float mGaps;
	private int mHorizonGap;
	private int mVerticalGap;
	private int mSelectedIndex;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final Path mPath = new Path();
	private OnSegmentControlClickListener mOnSegmentControlClickListener;

	public SegmentControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentControl);
		mTextPaint.setTextSize(a.getDimensionPixelSize(R.styleable.SegmentControl_android_textSize,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics())));
		// Defaults are 4dp corners, a 1dp stroke (mGaps) and text gaps of 12dp and 6dp, all
		// converted with the display density.
		mCornerRadius = a.getDimension(R.styleable.SegmentControl_cornerRadius, 4 * density);
		ColorStateList colors = a.getColorStateList(R.styleable.SegmentControl_colors);
		if (colors != null) {
			mColors = colors;
		}
		String texts = a.getString(R.styleable.SegmentControl_texts);
		if (texts != null) {
			// split takes a regex, so the bar is escaped; "A|B|C" gives three segments.
			mTexts = texts.split("\\|");
		}
		mDirection = a.getInt(R.styleable.SegmentControl_direction, HORIZON);
		mGaps = a.getDimension(R.styleable.SegmentControl_gaps, density);
		mHorizonGap = a.getDimensionPixelSize(R.styleable.SegmentControl_horizonGap, (int) (12 * density));
		mVerticalGap = a.getDimensionPixelSize(R.styleable.SegmentControl_verticalGap, (int) (6 * density));
		// The index is not range-checked here; an index past the texts leaves no segment
		// highlighted.
		mSelectedIndex = a.getInt(R.styleable.SegmentControl_selectedIndex, 0);
		a.recycle();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String... texts) {
		mTexts = texts;
		// A selection that no longer exists falls back to the first segment without telling the
		// listener.
		if (mSelectedIndex >= texts.length) {
			mSelectedIndex = 0;
		}
		// New text widths change the measured size, so a layout is requested as well as a redraw.
		requestLayout();
		invalidate();
	}

	public void setColors(ColorStateList colors, int backgroundColor) {
		mColors = colors;
		mBackgroundColor = backgroundColor;
		invalidate();
	}

	public void setmOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
		mOnSegmentControlClickListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxWidth = 0;
		for (String text : mTexts) {
			maxWidth = Math.max(maxWidth, mTextPaint.measureText(text));
		}
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Every segment shares one size based on the widest text: texts of 30px and 50px with 12px
		// gaps give 74px each.
		int itemWidth = (int) maxWidth + 2 * mHorizonGap;
		int itemHeight = (int) (fm.descent - fm.ascent) + 2 * mVerticalGap;
		// With no texts, one empty segment is still reserved so the frame has a size.
		int n = Math.max(1, mTexts.length);
		int width = mDirection == HORIZON ? itemWidth * n : itemWidth;
		int height = mDirection == HORIZON ? itemHeight : itemHeight * n;
		// resolveSize lets an EXACTLY spec override this wanted size and caps it under AT_MOST;
		// segmentRect then divides whatever size results.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	/** 第 i 段的区域 */
	private void segmentRect(int i, RectF rect) {
		// Inset by half the stroke width, the same inset onDraw uses for the frame, so segments
		// line up with it.
		float left = getPaddingLeft() + mGaps / 2, top = getPaddingTop() + mGaps / 2;
		float right = getWidth() - getPaddingRight() - mGaps / 2, bottom = getHeight() - getPaddingBottom() - mGaps / 2;
		int n = Math.max(1, mTexts.length);
		if (mDirection == HORIZON) {
			// Equal slices: an inner width of 300px with 3 texts gives 100px each, so segment 1
			// spans 100 to 200 from the left edge.
			float w = (right - left) / n;
			rect.set(left + w * i, top, left + w * (i + 1), bottom);
		} else {
			float h = (bottom - top) / n;
			rect.set(left, top + h * i, right, top + h * (i + 1));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int frameColor = mColors.getDefaultColor();
		// Falls back to the frame color when the list has no checked state.
		int selectedTextColor = mColors.getColorForState(new int[] { android.R.attr.state_checked }, frameColor);
		mRect.set(getPaddingLeft() + mGaps / 2, getPaddingTop() + mGaps / 2, getWidth() - getPaddingRight() - mGaps / 2,
				getHeight() - getPaddingBottom() - mGaps / 2);
		mPath.reset();
		mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		canvas.save();
		// The clip keeps the background and the selected fill inside the rounded corners.
		canvas.clipPath(mPath);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mBackgroundColor);
		canvas.drawRect(mRect, mPaint);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		RectF item = new RectF();
		for (int i = 0; i < mTexts.length; i++) {
			segmentRect(i, item);
			if (i == mSelectedIndex) {
				mPaint.setColor(frameColor);
				canvas.drawRect(item, mPaint);
			}
			mTextPaint.setColor(i == mSelectedIndex ? selectedTextColor : frameColor);
			// Subtracting the midpoint of ascent and descent from the centre y gives a baseline
			// that centres the text vertically.
			canvas.drawText(mTexts[i], item.centerX(), item.centerY() - (fm.ascent + fm.descent) / 2, mTextPaint);
		}
		// Restored before stroking; mRect is the stroke's centre line, so a clipped frame would
		// lose its outer half.
		canvas.restore();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mGaps);
		mPaint.setColor(frameColor);
		canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
		// Dividers start at segment 1 and sit on each segment's leading edge, so n texts give n-1
		// lines.
		for (int i = 1; i < mTexts.length; i++) {
			segmentRect(i, item);
			if (mDirection == HORIZON) {
				canvas.drawLine(item.left, item.top, item.left, item.bottom, mPaint);
			} else {
				canvas.drawLine(item.left, item.top, item.right, item.top, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mTexts.length > 0) {
			RectF item = new RectF();
			for (int i = 0; i < mTexts.length; i++) {
				segmentRect(i, item);
				// Segments are checked in order and the first whose far edge lies beyond the touch
				// wins, so touches in the leading padding land on segment 0.
				boolean hit = mDirection == HORIZON ? event.getX() < item.right : event.getY() < item.bottom;
				// A touch past every far edge, such as in the trailing padding, falls to the last
				// segment.
				if (hit || i == mTexts.length - 1) {
					// Tapping the current segment neither redraws nor calls the listener.
					if (i != mSelectedIndex) {
						mSelectedIndex = i;
						invalidate();
						if (mOnSegmentControlClickListener != null) {
							mOnSegmentControlClickListener.onSegmentControlClick(i);
						}
					}
					break;
				}
			}
		}
		// Returning true for every event, the down included, is what makes the later ACTION_UP
		// reach this view.
		return true;
	}
}
