/*
 * Hosts three tabbed child activities with a bottom radio group that switches between them, plus a
 * title bar with close, more, search and cart buttons. onCreate stores the activity, the TabHost
 * and the radio buttons in static fields, so the static method set can move the bottom selection
 * from other classes, but only after onCreate has run. Two static values are shared with other
 * screens: CurrentTab, which is passed to the search screen, and AddScheduleID, which many actions
 * reset to "-1". The cart button reads the saved HS user from PreferenceUtils to choose between
 * the cart and the login screen. show builds an update dialog whose behaviour depends on a type
 * code.
 */
package com.bradatro.eforp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.views.activity.HS_CourseActivity;
import com.bradatro.eforp.views.activity.HS_LoginActivity;
import com.bradatro.eforp.views.activity.HS_MainActivity;
import com.bradatro.eforp.views.activity.HS_SearchCourseActivity;
import com.bradatro.eforp.views.activity.HS_ShoppingCartActivity;
import com.bradatro.eforp.views.activity.HS_SmallClassActivity;
import com.xd.training.R;

public class HSMenuActivity extends TabActivity {
	Intent intent;
	/**
	 * Each constant is both a tab tag and its visible label; the radio listener switches tabs by
	 * tag, so changing a value changes both.
	 */
	public static final String TAB_HOME01 = "首页";
	public static final String TAB_HOME02 = "点播课程";
	public static final String TAB_HOME03 = "直播课程";
	public static Activity myActivity;
	public static TabHost tabHost;
	public static RadioButton radio_button0, radio_button1, radio_button2;
	private ImageView title_Image_life, title_Image_right, title_Image_right02,
			title_Image_right03, title_Image_life01;
	private TextView title_Text_content;
	/**
	 * Set by set(); the first two tabs both store 0 and the third stores 1, and the search button
	 * sends this value as the "CurrentTab" extra.
	 */
	private static int CurrentTab = 0;
	/**
	 * "-1" is the reset value that tab changes and title-bar clicks write back; other screens read
	 * and write it through the static accessors.
	 */
	public static String AddScheduleID = "-1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Static reference used by the click listener and the more-options popup; it points to the
		// most recently created instance.
		myActivity = this;
		setContentView(R.layout.hs_menu_activity);

		radio_button0 = (RadioButton) findViewById(R.id.radio_button0);
		radio_button1 = (RadioButton) findViewById(R.id.radio_button1);
		radio_button2 = (RadioButton) findViewById(R.id.radio_button2);
		title_Image_life = (ImageView) findViewById(R.id.Title_Image_life);
		title_Text_content = (TextView) findViewById(R.id.Title_Text_content);
		title_Image_right = (ImageView) findViewById(R.id.Title_Image_right);
		title_Image_right02 = (ImageView) findViewById(R.id.Title_Image_right02);
		title_Image_right03 = (ImageView) findViewById(R.id.Title_Image_right03);
		title_Image_life01 = (ImageView) findViewById(R.id.Title_Image_life01);
		title_Image_life01.setImageResource(R.drawable.hs_logic_close);
		title_Image_right.setVisibility(View.VISIBLE);
		title_Image_right02.setVisibility(View.VISIBLE);
		title_Image_right03.setVisibility(View.VISIBLE);
		title_Image_right.setImageResource(R.drawable.hs_more);
		title_Image_right02.setImageResource(R.drawable.hs_search);
		title_Image_right03.setImageResource(R.drawable.hs_cart);
		title_Image_right.setOnClickListener(onClickListener);
		title_Image_right02.setOnClickListener(onClickListener);
		title_Image_right03.setOnClickListener(onClickListener);
		title_Image_life.setOnClickListener(onClickListener);
		title_Text_content.setText("知·习");

		tabHost = getTabHost();
		// Declare Intents
		intent = new Intent().setClass(this, HS_MainActivity.class);
		TabHost.TabSpec spec = tabHost.newTabSpec(TAB_HOME01)
				.setIndicator(TAB_HOME01).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, HS_CourseActivity.class);
		spec = tabHost.newTabSpec(TAB_HOME02).setIndicator(TAB_HOME02)
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, HS_SmallClassActivity.class);
		spec = tabHost.newTabSpec(TAB_HOME03).setIndicator(TAB_HOME03)
				.setContent(intent);
		tabHost.addTab(spec);

		// Shows the first tab at startup after all three are added; the matching radio button
		// comes from the layout, not from set().
		tabHost.setCurrentTab(0);

		RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.main_radio);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						// The first and third buttons reset AddScheduleID; the second button
						// leaves it as it is.
						case R.id.radio_button0:
							tabHost.setCurrentTabByTag(TAB_HOME01);
							setAddScheduleID("-1");
							set(0);
							break;
						case R.id.radio_button1:
							tabHost.setCurrentTabByTag(TAB_HOME02);
							set(1);
							break;
						case R.id.radio_button2:
							setAddScheduleID("-1");
							tabHost.setCurrentTabByTag(TAB_HOME03);
							set(2);
							break;
						}

					}
				});
	}

	/***
	 * 设置底部菜单的选中项
	 * 
	 * @param num
	 */
	public static void set(int num) {
		// Uses the static buttons set in onCreate, so calling this earlier throws a
		// NullPointerException. All three are cleared first, so exactly one ends up checked for 0,
		// 1 or 2.
		radio_button0.setChecked(false);
		radio_button1.setChecked(false);
		radio_button2.setChecked(false);
		switch (num) {
		case 0:
			CurrentTab = 0;
			radio_button0.setChecked(true);
			break;
		case 1:
			CurrentTab = 0;
			radio_button1.setChecked(true);
			break;
		case 2:
			CurrentTab = 1;
			radio_button2.setChecked(true);
			break;
		// Any other number leaves all three buttons unchecked and CurrentTab unchanged.
		default:
			break;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		// This Intent is shared across clicks: the search case replaces it with a new one, and the
		// cart case only changes its target class.
		Intent intent = new Intent();
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.Title_Image_life:
				myActivity.finish();
				break;
			case R.id.Title_Image_right: //更多
				// Opens the popup anchored to the "more" icon, using the static activity
				// reference.
				HSShowViewDialog.showWindow(title_Image_right, myActivity);
				break;
			case R.id.Title_Image_right02: //搜索
				intent = new Intent(myActivity,HS_SearchCourseActivity.class);
				intent.putExtra("CurrentTab", CurrentTab);
				startActivity(intent);
				myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			case R.id.Title_Image_right03: //购物车
				// The remember-password flag of the saved HS user decides the target: true opens
				// the cart, otherwise the login screen.
				if(PreferenceUtils.getHSUser().isRemeberPassword()){
					intent.setClass(myActivity, HS_ShoppingCartActivity.class);
				}else{
					intent.setClass(myActivity, HS_LoginActivity.class);
				}
				myActivity.startActivity(intent);
				myActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			}
			// Runs after every case, including the close button that finishes the activity, and
			// after clicks on views not listed in the switch.
			setAddScheduleID("-1");
		}
	};

	private void show(final String type, final String versionCode,
			final String versionContent, final String versionPath,
			String versionSize) {
		// Type "3" shows nothing, and so does any type other than "1" or "2"; a null type throws a
		// NullPointerException at equals.
		if (type.equals("3")) {
		} else {
			if (type.equals("1")) {
				// For example, versionCode "2.1", versionSize "5M" and log text "fixes" give
				// "版本号:2.1(5M)\n升级日志:fixes".
				String msg = "版本号:" + versionCode + "(" + versionSize
						+ ")\n升级日志:" + versionContent;

				// Optional update: the dialog can be cancelled by touching outside, pressing back,
				// or using the negative button.
				Dialog alertDialog = new AlertDialog.Builder(this)
						.setTitle("发现新版本!")
						.setMessage(msg)
						// 点击对话框以外的区域是否让对话框消失
						.setCancelable(true)
						// 设置正面按钮
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										// Confirm opens versionPath with ACTION_VIEW, so the
										// system picks an app, usually a browser, to handle the
										// download link.
										Uri uri = Uri.parse(versionPath);
										Intent it = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(it);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								}).create();
				alertDialog.show();
			} else if (type.equals("2")) {
				String msg = "版本号:" + versionCode + "(" + versionSize
						+ ")\n升级日志:" + versionContent;

				// Forced update: setCancelable(false) blocks back and outside touches, and there
				// is no negative button, so the user can only press confirm.
				Dialog alertDialog = new AlertDialog.Builder(this)
						.setTitle("发现新版本!")
						.setMessage(msg)
						// 点击对话框以外的区域是否让对话框消失
						.setCancelable(false)
						// 设置正面按钮
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										Uri uri = Uri.parse(versionPath);
										Intent it = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(it);
									}
								}).create();
				alertDialog.show();
			}
		}
	}

	public static String getAddScheduleID() {
		return AddScheduleID;
	}

	public static void setAddScheduleID(String addScheduleID) {
		AddScheduleID = addScheduleID;
	}
}
