/*
 * Shows a small popup with two text actions relative to an anchor view and returns the PopupWindow
 * to the caller. The caller supplies the click listener for both actions and decides what they do.
 */
package com.bradatro.eforp.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradatro.eforp.models.DynamicMessage;
import com.bradatro.eforp.utils.Utils;
import com.xd.training.R;

/**
 * The popup and its views belong to this instance. The layout is inflated only on the first showWindow call;
 * each call attaches the listener it is given.
 */
public class PopViewDialog {
	private Activity myActivity;
	private TextView showView_Text_Zhuan;
	private TextView showView_Text_Ping;
	private PopupWindow popupWindow;
	private View view;
	private static int typeIntent = 30258;
	private static DynamicMessage dynamicMessage;
	
	/**
	 * Returns the same PopupWindow on every call to this instance; it opens at the anchor's left
	 * edge, moved 90 pixels up from the usual position below the anchor.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public PopupWindow showWindow(View anchor, Activity mActivity,View.OnClickListener onClickListener) {
		myActivity = mActivity;
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			view = inflater.inflate(R.layout.popview_dialog,
					null);
			showView_Text_Zhuan = (TextView) view.findViewById(R.id.ShowView_Text_Zhuan);
			showView_Text_Ping = (TextView) view.findViewById(R.id.ShowView_Text_Ping);
			
			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		// The listener is set again on every call, replacing the one from the previous call.
		showView_Text_Zhuan.setOnClickListener(onClickListener);
		showView_Text_Ping.setOnClickListener(onClickListener);
		
		// 获取和设置焦点
		popupWindow.setFocusable(true);
		// These two settings are overridden by the next pair, which leaves the popup focusable and
		// lets a touch outside it dismiss it.
		popupWindow.setOutsideTouchable(false);
		
		popupWindow.setFocusable(true);
	      //设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		
		// On older Android versions the background drawable is what lets outside touches and the
		// back key dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		int xPos = wm.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		Utils.print("===xPos+"+xPos);
		popupWindow.showAsDropDown(anchor, 0,-90);
		
		return popupWindow;
	}
	
}
