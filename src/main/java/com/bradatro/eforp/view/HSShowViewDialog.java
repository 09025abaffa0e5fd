/*
 * Shows a drop-down account menu as a popup and sends each menu tap to an activity, opening the
 * login screen instead whenever the stored user is not marked as remembered. All state is static:
 * showWindow records the calling activity in myActivity, rebuilds the popup when that activity
 * changes, and refreshes the avatar, name and login label from the stored user. The shared click
 * listener and the nested LogoutAndExitDialog both start activities from myActivity, so showWindow
 * must have run before either is used. Logging out from either place dismisses the notification,
 * calls setTY(false), resets Config.URL_API_SERVER from preferences and opens the login screen
 * with a "logout" extra.
 */
package com.bradatro.eforp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.NotificationPrompt;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.views.activity.HS_GetCourseTestActivity;
import com.bradatro.eforp.views.activity.HS_GetScheduleActivity;
import com.bradatro.eforp.views.activity.HS_InformationActivity;
import com.bradatro.eforp.views.activity.HS_LoginActivity;
import com.bradatro.eforp.views.activity.HS_MeasurementActivity;
import com.bradatro.eforp.views.activity.HS_MyLoveActivity;
import com.bradatro.eforp.views.activity.HS_MyOrderListActivty;
import com.bradatro.eforp.views.activity.HS_MySmallCourseActivity;
import com.bradatro.eforp.views.activity.HS_PlayingRecordActivity;
import com.xd.training.R;

public class HSShowViewDialog {
	/**
	 * Activity used by the listener and by LogoutAndExitDialog to start screens; it is replaced on
	 * every showWindow call and kept until the next one.
	 */
	static Activity myActivity;
	private static CircleImageView hS_Show_Image_User;
	private static TextView hS_Show_Text_Name;
	private static TextView hS_Show_Text_Login;
	private static TextView hS_Show_Text_JiLu;
	private static TextView hS_Show_Text_CePing;
	private static TextView hS_Show_Text_KeCheng;
	private static TextView hS_Show_Text_WeiKeTang;
	private static TextView hS_Show_Text_Oder;
	private static TextView hS_Show_Text_XinXi;
	private static TextView HS_Show_Text_Shoucang;
	private static PopupWindow popupWindow;
	private static View view;
	/**
	 * Login state as read by the most recent showWindow call; the login item uses it to choose
	 * between logging out and opening the login screen.
	 */
	private static boolean type = false;
	
	/**
	 * Shows the account menu below anchor. The layout and popup are built on the first call and
	 * whenever the activity changes; other calls just refresh the login state and show it again.
	 */
	public static void showWindow(View anchor, Activity mActivity) {
		// This comparison must happen before myActivity is overwritten on the next line; in the
		// reverse order sameActivity would always be true and views inflated for an earlier
		// activity would be kept.
		boolean sameActivity = myActivity == mActivity;
		myActivity = mActivity;
		// Inflate and wire the menu for each new activity. Every item gets the same static
		// listener, which dispatches on the view id.
		if (popupWindow == null || !sameActivity) {
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			view = inflater.inflate(R.layout.hs_showviewdialog,
					null);
			hS_Show_Image_User = (CircleImageView) view.findViewById(R.id.HS_Show_Image_User);
			hS_Show_Text_Name = (TextView) view.findViewById(R.id.HS_Show_Text_Name);
			hS_Show_Text_Login = (TextView) view.findViewById(R.id.HS_Show_Text_Login);
			hS_Show_Text_JiLu = (TextView) view.findViewById(R.id.HS_Show_Text_JiLu);
			hS_Show_Text_CePing = (TextView) view.findViewById(R.id.HS_Show_Text_CePing);
			hS_Show_Text_KeCheng = (TextView) view.findViewById(R.id.HS_Show_Text_KeCheng);
			hS_Show_Text_WeiKeTang = (TextView) view.findViewById(R.id.HS_Show_Text_WeiKeTang);
			hS_Show_Text_Oder = (TextView) view.findViewById(R.id.HS_Show_Text_Oder);
			hS_Show_Text_XinXi = (TextView) view.findViewById(R.id.HS_Show_Text_XinXi);
			HS_Show_Text_Shoucang = (TextView) view.findViewById(R.id.HS_Show_Text_Shoucang);
			
			hS_Show_Image_User.setOnClickListener(onClickListener);
			hS_Show_Text_Login.setOnClickListener(onClickListener);
			hS_Show_Text_JiLu.setOnClickListener(onClickListener);
			hS_Show_Text_CePing.setOnClickListener(onClickListener);
			hS_Show_Text_KeCheng.setOnClickListener(onClickListener);
			hS_Show_Text_WeiKeTang.setOnClickListener(onClickListener);
			hS_Show_Text_Oder.setOnClickListener(onClickListener);
			hS_Show_Text_XinXi.setOnClickListener(onClickListener);
			HS_Show_Text_Shoucang.setOnClickListener(onClickListener);

			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		
		
		// A remembered user counts as logged in: the head image is loaded with man_m as both
		// placeholder and error image, and the login item is relabelled 退出 so a tap logs out.
		if (PreferenceUtils.getHSUser().isRemeberPassword()) {
			HttpUtil.cacheImageRequest(
					hS_Show_Image_User,
					PreferenceUtils.getHSUser().getHeadImage(),
					R.drawable.man_m, R.drawable.man_m, mActivity);
			hS_Show_Text_Name.setText(PreferenceUtils.getHSUser().getName());
			hS_Show_Text_Login.setText("退出");
			type = true;
		} else {
			// The avatar is reset explicitly because the same views are reused across calls and
			// would otherwise keep the previous user's picture.
			hS_Show_Image_User.setImageResource(R.drawable.man_m);
			hS_Show_Text_Name.setText("未登录");
			hS_Show_Text_Login.setText("登录");
			type = false;
		}
		
		// 获取和设置焦点
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		// On older Android versions a PopupWindow without a background drawable does not react to
		// the back key or to outside touches, so an empty BitmapDrawable is set.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		// getWidth returns the width given to the constructor, here WRAP_CONTENT (-2), so on a
		// 1080-pixel-wide display xPos is 540 - (-1) = 541.
		int xPos = wm.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		// The popup is placed xPos pixels right of the anchor's left edge and 15 pixels below its
		// bottom.
		popupWindow.showAsDropDown(anchor, xPos,15);

	}
	
	/**
	 * All nine menu views share this listener, and every case except the default starts an
	 * activity from myActivity with the same slide-in transition.
	 */
	private static View.OnClickListener onClickListener = new View.OnClickListener() {
		// 同一个Intent在每次点击间复用
		Intent intent = new Intent();
		
		@Override
		public void onClick(View v) {
			// The popup is closed first, so it is gone whichever screen opens next.
			popupWindow.dismiss();
			// The intent is reused and setClass only swaps the target, so extras added by an
			// earlier click, such as "ID" or "LevelID", are still present on later launches from
			// this intent.
			switch (v.getId()) {
			case R.id.HS_Show_Image_User://登录页面头像
				if (PreferenceUtils.getHSUser().isRemeberPassword()) {
					//个人学员信息
					intent.setClass(myActivity, HS_InformationActivity.class);
					myActivity.startActivity(intent);
					myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				} else {
					//登入
					intent.setClass(myActivity, HS_LoginActivity.class);
					myActivity.startActivity(intent);
					myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
				break;

			case R.id.HS_Show_Text_Login://登录按钮
				// This relies on type from the last showWindow call rather than rereading
				// preferences; the logout path builds a fresh Intent, so the reused intent's
				// extras do not reach the login screen.
				if (type) {
					// 使通知栏消失
					NotificationPrompt.dismissNotification();
					PreferenceUtils.setTY(false);
					// Points the API base URL back at the server URL stored in preferences before
					// the login screen opens.
					Config.URL_API_SERVER = PreferenceUtils.getServerURL();
					Intent intent1 = new Intent(myActivity, HS_LoginActivity.class);
					intent1.putExtra("logout", true);
					myActivity.startActivity(intent1);
					myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				} else {
					//登入
					intent.setClass(myActivity, HS_LoginActivity.class);
					myActivity.startActivity(intent);
					myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
				break;

			case R.id.HS_Show_Text_JiLu://学习记录
				if (PreferenceUtils.getHSUser().isRemeberPassword()) {
					//播放记录
					intent.setClass(myActivity, HS_PlayingRecordActivity.class);
					intent.putExtra("ID", "-10");
				} else {
					//登入
					intent.setClass(myActivity, HS_LoginActivity.class);
				}
				myActivity.startActivity(intent);
				myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;

			case R.id.HS_Show_Text_CePing://我的测评
				// A logged-in user whose exam level id is "0" or empty gets the measurement screen
				// with ID "-1"; any other level id is passed on as LevelID to the course test
				// screen.
				if (PreferenceUtils.getHSUser().isRemeberPassword()) {
					//在线测评
					if (PreferenceUtils.getHSUser().getExamLevelID().equals("0") || Utils.isEmpty(PreferenceUtils.getHSUser().getExamLevelID())) {
						//我的测评
						intent.setClass(myActivity, HS_MeasurementActivity.class);
						intent.putExtra("ID", "-1");
					} else {
						intent.setClass(myActivity, HS_GetCourseTestActivity.class);
						intent.putExtra("LevelID", PreferenceUtils.getHSUser().getExamLevelID());
					}
				} else {
					//登入
					intent.setClass(myActivity, HS_LoginActivity.class);
				}
				myActivity.startActivity(intent);
				myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;

			case R.id.HS_Show_Text_KeCheng://我的课表
				if (PreferenceUtils.getHSUser().isRemeberPassword()) {
					//学员课表
					intent.setClass(myActivity, HS_GetScheduleActivity.class);
					intent.putExtra("type", "1");
					System.out.println("------------->HS_GetScheduleActivity");
				} else {
					//登入
					intent.setClass(myActivity, HS_LoginActivity.class);
				}
				myActivity.startActivity(intent);
				myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

				break;

			case R.id.HS_Show_Text_WeiKeTang://我的微课程
				if (PreferenceUtils.getHSUser().isRemeberPassword()) {
					intent.setClass(myActivity, HS_MySmallCourseActivity.class);
				} else {
					//登入
					intent.setClass(myActivity, HS_LoginActivity.class);
				}
				myActivity.startActivity(intent);
				myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;

			case R.id.HS_Show_Text_Oder://我的订单
				if (PreferenceUtils.getHSUser().isRemeberPassword()) {
					//我的订单
					intent.setClass(myActivity,HS_MyOrderListActivty.class);
				} else {
					intent.setClass(myActivity, HS_LoginActivity.class);
				}
				myActivity.startActivity(intent);
				myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;

			case R.id.HS_Show_Text_XinXi://个人信息
				if (PreferenceUtils.getHSUser().isRemeberPassword()) {
					//个人学员信息
					intent.setClass(myActivity, HS_InformationActivity.class);
				} else {
					//登入
					intent.setClass(myActivity, HS_LoginActivity.class);
				}
				myActivity.startActivity(intent);
				myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;

			case R.id.HS_Show_Text_Shoucang://我的收藏
				if (PreferenceUtils.getHSUser().isRemeberPassword()) {
					intent.setClass(myActivity, HS_MyLoveActivity.class);
					intent.putExtra("CurrentTab", 100);
					intent.putExtra("ID", "-1");
				} else {
					//登入
					intent.setClass(myActivity, HS_LoginActivity.class);
				}
				myActivity.startActivity(intent);
				myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;

			default:
				break;
			}

		}
	};
	
	
	
	/**
	 * Dialog styled with R.style.dialog that offers cancel, logout and exit; its logout and exit
	 * actions use the static myActivity, not the Context passed to the constructor.
	 */
	public static class LogoutAndExitDialog extends Dialog {
		public LogoutAndExitDialog(Context context) {
			super(context, R.style.dialog);
		}
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			System.out.println("启动退出页面");
			// The layout is inflated and wired in onCreate, so initView runs once for each dialog
			// instance.
			View view = getLayoutInflater().inflate(
					R.layout.dialog_logout_exit, null);
	
			setContentView(view);
			initView(view);
		}
	
		// 界面初始化
		private void initView(View view) {
	
			Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
	
			// 退出登陆
			Button btnLogout = (Button) view.findViewById(R.id.btn_logout);
			btnLogout.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog is dismissed before the launch; the logout steps that
							// follow match those of the menu's login item.
							dismiss();
	
							// 使通知栏消失
							NotificationPrompt.dismissNotification();
							PreferenceUtils.setTY(false);
							Config.URL_API_SERVER = PreferenceUtils.getServerURL();
							Intent intent = new Intent(myActivity, HS_LoginActivity.class);
							intent.putExtra("logout", true);
							myActivity.startActivity(intent);
							myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						}
					});
	
			// 确认退出
			Button btnExit = (Button) view.findViewById(R.id.btn_exit);
			btnExit.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
							// Exit finishes the activity last passed to showWindow, which need not
							// be the one that created this dialog.
							myActivity.finish();
						}
					});
		}
	}
	
}
