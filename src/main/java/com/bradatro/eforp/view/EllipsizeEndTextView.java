/*
 * Text view whose constructor applies a line limit, text color, text size and line spacing from
 * its own XML attributes, then cuts overflowing text with an ellipsis at the end.
 */
package com.bradatro.eforp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.xd.training.R;

/**
 * 最多显示 maxLines 行、末尾以"…"结束的文字。
 */
public class EllipsizeEndTextView extends TextView {

	public EllipsizeEndTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EllipsizeEndTextView);
		// Without the attribute the text is limited to 3 lines.
		setMaxLines(a.getInt(R.styleable.EllipsizeEndTextView_maxLines, 3));
		if (a.hasValue(R.styleable.EllipsizeEndTextView_textColor)) {
			setTextColor(a.getColor(R.styleable.EllipsizeEndTextView_textColor, 0));
		}
		if (a.hasValue(R.styleable.EllipsizeEndTextView_textSize)) {
			// The size is read already in pixels, so it is applied in pixel units to avoid scaling
			// it a second time.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.EllipsizeEndTextView_textSize, 0));
		}
		// Adds this many extra pixels between lines (0 by default); the multiplier of 1 keeps the
		// normal line height.
		setLineSpacing(a.getDimension(R.styleable.EllipsizeEndTextView_lineSpacing, 0), 1f);
		a.recycle();
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
