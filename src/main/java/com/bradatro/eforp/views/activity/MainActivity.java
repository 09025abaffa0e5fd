/*
 * Hosts the four main pages in a ViewPager with a bottom menu whose icons, title colours and
 * badges follow the selected page. Menu taps move the pager, and pager changes repaint the menu
 * and hide the shared comment bar. The activity keeps itself and several views in static fields,
 * so other classes can reach the pager and comment bar and call requestMessageInfo without a
 * reference. requestMessageInfo only does anything after onCreate has set that static reference.
 * LogoutAndExitDialog either goes back to the login screen with a logout flag or just closes its
 * hosting activity.
 */
package com.bradatro.eforp.views.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.eforp.fragment.GengDuoFragment;
import com.bradatro.eforp.fragment.PersonFragment;
import com.bradatro.eforp.fragment.RenWuFragment;
import com.bradatro.eforp.fragment.TsqFragment;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.NotificationPrompt;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.viewpager.MainViewPager;
import com.bradatro.eforp.views.custom.BadgeView;
import com.xd.training.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 主界面：任务、交流、应用、我 四页与底部菜单
 */
public class MainActivity extends HOSTBaseActivity {

	/**
	 * Static so other classes can switch pages; it holds the pager of the most recently created
	 * MainActivity.
	 */
	public static MainViewPager mPager;
	// 同事圈评论输入栏
	public static EditText dongtai_inputEdit;
	public static View dongtai_comment_layout;
	public static View dongtai_sendComment;
	/**
	 * Set in onCreate; requestMessageInfo returns early while this is still null.
	 */
	private static MainActivity myActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myActivity = this;
		setContentView(R.layout.activity_main);
		dongtai_comment_layout = findViewById(R.id.dongtai_comment_layout);
		dongtai_inputEdit = (EditText) findViewById(R.id.dongtai_inputEdit);
		dongtai_sendComment = findViewById(R.id.dongtai_sendComment);
		// Must run before selectMenu, because selectMenu reads the menu views that initMenu
		// inflates.
		initMenu();

		// fragmentsList comes from the base class; its order fixes the page index that the menu
		// and badge indexes use (0 tasks, 1 chat, 2 apps, 3 me).
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(new RenWuFragment());
		fragmentsList.add(new TsqFragment());
		fragmentsList.add(new GengDuoFragment());
		fragmentsList.add(new PersonFragment());
		mPager = (MainViewPager) findViewById(R.id.vp);
		// A limit of 3 with four pages keeps every page's fragment alive, so switching tabs never
		// destroys and rebuilds a page.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragmentsList.get(position);
			}

			@Override
			public int getCount() {
				return fragmentsList.size();
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectMenu(position);
				// The comment bar belongs to the chat page, so it is hidden on every page change
				// to keep it from showing over another page.
				dongtai_comment_layout.setVisibility(View.GONE);
			}
		});
		// Paints the first menu item as selected; the page-change listener does not fire for the
		// initial page.
		selectMenu(0);
	}

	/**
	 * Inflates one menu item per title into the base class arrays and attaches a BadgeView to each
	 * icon, so badgeView[i] lines up with page i.
	 */
	private void initMenu() {
		LinearLayout menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
		for (int i = 0; i < menu_title.length; i++) {
			final int index = i;
			// Inflating with attachToRoot false and then calling addView keeps the layout
			// parameters of menu_layout while adding each item only once.
			menu_view[i] = getLayoutInflater().inflate(R.layout.view_menu1, menuLayout, false);
			((TextView) menu_view[i].findViewById(R.id.menu_title)).setText(menu_title[i]);
			menuLayout.addView(menu_view[i]);
			badgeView[i] = new BadgeView(this, menu_view[i].findViewById(R.id.menu_icon));
			menu_view[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index);
				}
			});
		}
	}

	/**
	 * Repaints every item, not just the changed one, so exactly one item shows the selected icon
	 * and title colour.
	 */
	private void selectMenu(int position) {
		for (int i = 0; i < menu_view.length; i++) {
			((ImageView) menu_view[i].findViewById(R.id.menu_icon))
					.setImageResource(i == position ? menu_select_image[i] : menu_normal_image[i]);
			((TextView) menu_view[i].findViewById(R.id.menu_title)).setTextColor(getResources()
					.getColor(i == position ? R.color.titlebg : R.color.app_gray));
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open comment bar and only leaves the activity once the bar is
		// hidden.
		if (dongtai_comment_layout.getVisibility() == View.VISIBLE) {
			dongtai_comment_layout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 抓取一次提醒数：新任务、新文档与新问题，并刷新未读聊天标记
	 */
	public static void requestMessageInfo() {
		// Also skips the request when offline.
		if (myActivity == null || !Utils.haveInternet(myActivity)) {
			return;
		}
		try {
			JSONObject p = new JSONObject();
			// The p parameter carries the token and function name as URL-encoded JSON.
			p.put("token", PreferenceUtils.getUser().getToken());
			p.put("function", "getmessageinfo");
			HttpUtil.get(myActivity, Config.URL_API_SERVER + Config.URL_GET_MESSAGE_INFO
					+ "?p=" + URLEncoder.encode(p.toString(), "UTF-8"),
					new HttpUtil.ResponseListener() {
						@Override
						public void responseListener(String result) {
							try {
								JSONObject js = new JSONObject(result);
								if (js.optInt("ret") == 1) {
									// businessdata is read as a string and parsed a second time,
									// so the server has to send it as a JSON string or object
									// text.
									JSONObject data = new JSONObject(js.optString("businessdata"));
									showBadge(0, data.optInt("newworkcount") > 0);
									// Addition binds tighter than >, so the two counts are summed
									// first: 0 new documents and 3 new questions gives 3, which
									// shows badge 2.
									showBadge(2, data.optInt("newdoccount")
											+ data.optInt("newquestioncount") > 0);
								}
							} catch (Exception e) {
								Utils.print("提醒数获取失败" + result);
							}
							// Runs whether or not parsing succeeded; on failure the two badges
							// keep their previous state.
							setBadgeView();
						}
					}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Touches the badgeView array from a static context, so it depends on initMenu having filled
	 * that index.
	 */
	private static void showBadge(int index, boolean show) {
		if (show) {
			badgeView[index].show();
		} else {
			badgeView[index].hide();
		}
	}

	/**
	 * 退出登录 / 退出程序
	 */
	public static class LogoutAndExitDialog extends Dialog {
		private Activity activity;

		public LogoutAndExitDialog(Context context) {
			super(context, R.style.dialog);
			// The constructor casts its context, so the dialog has to be created with an Activity,
			// or the cast throws ClassCastException.
			activity = (Activity) context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			View view = getLayoutInflater().inflate(R.layout.dialog_logout_exit, null);
			setContentView(view);
			view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			view.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					NotificationPrompt.dismissNotification();
					PreferenceUtils.setTY(false);
					// Puts the API base back to the server address saved in preferences before the
					// login screen opens.
					Config.URL_API_SERVER = PreferenceUtils.getServerURL();
					Intent intent = new Intent(activity, LoginActivity.class);
					intent.putExtra("logout", true);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					activity.finish();
				}
			});
			view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// Exit only finishes the activity that owns the dialog; the logout branch also
					// starts LoginActivity first.
					activity.finish();
				}
			});
		}
	}
}
