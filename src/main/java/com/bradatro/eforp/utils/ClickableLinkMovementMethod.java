/*
 * Maps a touch point to a text offset and fires the ClickableSpan found there; any other touch
 * returns false and is left unhandled by the text.
 */
package com.bradatro.eforp.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 只处理链接文字的点击，其余触摸交给列表项本身
 */
public class ClickableLinkMovementMethod extends LinkMovementMethod {

	/**
	 * Created on first request, then reused for every TextView.
	 */
	private static ClickableLinkMovementMethod instance_2;

	public static ClickableLinkMovementMethod getInstance_2() {
		if (instance_2 == null) {
			instance_2 = new ClickableLinkMovementMethod();
		}
		return instance_2;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		// Moves and cancels are never consumed, so scrolling stays with the parent.
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
			return false;
		}
		// Converts view coordinates to layout coordinates by removing padding and adding scroll;
		// e.g. touch x 50 with 16 px of left padding and no scroll gives layout x 34.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		if (layout == null) {
			return false;
		}
		int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
		ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
		if (links.length == 0) {
			return false;
		}
		// DOWN is consumed without a click so that the matching UP arrives here; the click fires
		// only on UP.
		if (action == MotionEvent.ACTION_UP) {
			links[0].onClick(widget);
		}
		return true;
	}
}
