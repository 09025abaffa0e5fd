/*
 * Drives the training screens end to end. Tests open the training menu from the apps tab and move
 * between its tabs, detail screens and account popup, checking toasts, list sizes, icons and what
 * HsApi.current recorded (cart, profiles, register codes). Robolectric starts no tab content, so
 * after each tab change tab() launches that tab's activity by hand, and back() returns to the
 * menu. menu() finds popup items by their shown text. Shadows expose the tab spec's intent, the
 * latest popup, drawable resource ids and the network state.
 */
package com.bradatro.eforp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.eforp.models.HS_User;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.view.HSMenuActivity;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.views.activity.BaseActivity;
import com.bradatro.eforp.views.activity.HS_CourseActivity;
import com.bradatro.eforp.views.activity.HS_CourseDetailsActivity;
import com.bradatro.eforp.views.activity.HS_GetCourseTestActivity;
import com.bradatro.eforp.views.activity.HS_GetScheduleActivity;
import com.bradatro.eforp.views.activity.HS_InformationActivity;
import com.bradatro.eforp.views.activity.HS_LoginActivity;
import com.bradatro.eforp.views.activity.HS_MainActivity;
import com.bradatro.eforp.views.activity.HS_MeasurementActivity;
import com.bradatro.eforp.views.activity.HS_MyLoveActivity;
import com.bradatro.eforp.views.activity.HS_MyOrderListActivty;
import com.bradatro.eforp.views.activity.HS_MySmallCourseActivity;
import com.bradatro.eforp.views.activity.HS_PlayingRecordActivity;
import com.bradatro.eforp.views.activity.HS_PublicRegisteredActivity;
import com.bradatro.eforp.views.activity.HS_RegisteredSecondActivity;
import com.bradatro.eforp.views.activity.HS_SearchCourseActivity;
import com.bradatro.eforp.views.activity.HS_ShoppingCartActivity;
import com.bradatro.eforp.views.activity.HS_SmallClassActivity;
import com.bradatro.eforp.views.activity.HS_SmallClassDetailsActivity;
import com.bradatro.eforp.views.activity.HS_SmallClassLeShiActivity;
import com.xd.training.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;

import stubserver.HsApi;

/** The training (HS) screens reached from 培训 and 测评 on the apps tab. */
public class TrainingTest extends AppTestBase {

	/** Logs in, opens the apps tab and its 培训 row: the HS login, then the training menu. */
	private HSMenuActivity training() {
		login("zhangsan", "123456");
		click("应用");
		click("tableRow1");
		// The menu activity is returned typed, though most tests go on through top().
		return waitFor(HSMenuActivity.class);
	}

	/**
	 * Shows the menu's current tab. Under Robolectric a TabHost starts no tab activity, so its
	 * content is started here from the tab's own Intent, on top of the menu.
	 */
	private Activity tab() {
		// The shadows expose the Intent the current tab spec was built with.
		Intent content = shadowOf(shadowOf(HSMenuActivity.tabHost).getCurrentTabSpec()).getContentAsIntent();
		// It is started from the current top activity, so a later back() returns to the menu.
		top().startActivity(content);
		idle();
		return top();
	}

	/** Opens the account menu (the popup of the title's right image) and taps its item. */
	private void menu(String item) {
		click("Title_Image_right");
		// The popup is read from the application shadow as the most recent one shown.
		View content = shadowOf(app).getLatestPopupWindow().getContentView();
		// Only these eight items are searched, and the first whose text equals item is clicked.
		for (int id : new int[] { R.id.HS_Show_Text_Login, R.id.HS_Show_Text_JiLu, R.id.HS_Show_Text_CePing, R.id.HS_Show_Text_KeCheng,
				R.id.HS_Show_Text_WeiKeTang, R.id.HS_Show_Text_Oder, R.id.HS_Show_Text_XinXi, R.id.HS_Show_Text_Shoucang }) {
			TextView t = (TextView) content.findViewById(id);
			if (t.getText().toString().equals(item)) {
				click(t);
				return;
			}
		}
		// An unknown or misspelt item fails the test instead of doing nothing.
		throw new AssertionError("no menu item " + item);
	}

	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	private int count(String id) {
		// Works for any AdapterView, such as the home lists and the course grid.
		return ((AdapterView<?>) view(id)).getAdapter().getCount();
	}

	private int image(String id) {
		// Gives the resource id the drawable was built from, for comparing with R.drawable ids
		// such as the liked and unliked icons.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void trainingOpensMenuWithTabsSearchAndCart() {
		training();
		// Reaching the menu means the training login used the main account: id 1004, with
		// remember-password set.
		HS_User user = PreferenceUtils.getHSUser();
		assertEquals("1004", user.getID());
		assertTrue(user.isRemeberPassword());
		assertTrue(tab() instanceof HS_MainActivity);
		assertEquals(3, count("HS_HomeDetails_ListView01"));
		assertEquals(2, count("HS_HomeDetails_ListView02"));
		// More on the first list switches the menu to the course tab; back closes the started home
		// content and returns to the menu.
		click("HS_HomeDetails_More01");
		assertEquals(HSMenuActivity.TAB_HOME02, HSMenuActivity.tabHost.getCurrentTabTag());
		back();
		assertTrue(tab() instanceof HS_CourseActivity);
		assertEquals(3, count("HS_Course_DridView"));
		// The free filter leaves one of the three courses and updates the count line to match.
		click("免费");
		assertEquals(1, count("HS_Course_DridView"));
		assertEquals("共1门课程", text("HS_Course_Num"));
		assertNotNull(find("办公软件入门"));
		back();
		// radio_button2 selects the third tab, the live classes.
		click("radio_button2");
		assertEquals(HSMenuActivity.TAB_HOME03, HSMenuActivity.tabHost.getCurrentTabTag());
		assertTrue(tab() instanceof HS_SmallClassActivity);
		assertNotNull(find("新员工入职培训"));
		assertNotNull(find("客户服务直播课"));
		back();
		// The search screen is expected to get CurrentTab 1 while the live-class tab is current;
		// searching for part of a title keeps only the matching class.
		click("Title_Image_right02");
		assertEquals(1, waitFor(HS_SearchCourseActivity.class).getIntent().getIntExtra("CurrentTab", 0));
		type("hs_topbar_search_input", "客户");
		click("hs_topbar_search_btn");
		assertNotNull(find("客户服务直播课"));
		assertNull(find("新员工入职培训"));
		back();
		click("Title_Image_right03");
		waitFor(HS_ShoppingCartActivity.class);
	}

	@Test
	public void courseCartCollectPlayAndLiveClassShowInTheAccountLists() throws Exception {
		training();
		click("radio_button1");
		tab();
		click("高效沟通技巧");
		waitFor(HS_CourseDetailsActivity.class);
		assertEquals("99元/用户", text("HS_Text_ShuFei"));
		assertEquals("加入购物车", text("HS_CourseDetails_Button"));
		// The cart button offers an enterprise or a personal order; the two adds together leave
		// two entries in HsApi's cart.
		click("HS_CourseDetails_Button");
		click("加入到企业订单");
		assertEquals("添加成功", toast());
		click("HS_CourseDetails_Button");
		click("加入到个人订单");
		assertEquals(2, HsApi.current.cart.size());
		// The title's right image toggles collecting: the first tap collects, the second cancels,
		// and the third collects again so that the favourites list below holds the course.
		click("Title_Image_right");
		assertEquals("收藏成功", toast());
		assertEquals(R.drawable.hs_xq_like_true, image("Title_Image_right"));
		click("Title_Image_right");
		assertEquals("取消成功", toast());
		assertEquals(R.drawable.hs_xq_like, image("Title_Image_right"));
		click("Title_Image_right");
		// Playing the first lesson must end in an outside intent whose data is the course video's
		// address.
		click("第1课");
		assertEquals("http://www.vendor.example/training/video/3011.mp4", String.valueOf(outside.get(outside.size() - 1).getData()));
		back();
		back();

		// Live class: there is no enter button until the user signs up; after sign-up the status
		// and the enter button appear.
		click("radio_button2");
		tab();
		click("新员工入职培训");
		waitFor(HS_SmallClassDetailsActivity.class);
		assertNull(find("HS_SmallClassDetail_enterBtn"));
		click("HS_SmallClassDetail_signBtn");
		assertEquals("报名成功", toast());
		assertNotNull(find("已报名"));
		click("HS_SmallClassDetail_enterBtn");
		waitFor(HS_SmallClassLeShiActivity.class);
		assertEquals("新员工入职培训", text("Title_Text_content"));
		click("Title_Image_right");
		assertEquals("收藏成功", toast());
		// Collecting inside the class screen shows on the details screen's icon after going back.
		back();
		assertEquals(R.drawable.hs_xq_like_true, image("Title_Image_right"));
		// Two more backs reach the menu, whose title popup leads to the account lists.
		back();
		back();

		// Favourites lists the course first; liveView switches the list to live classes.
		menu("我的收藏");
		waitFor(HS_MyLoveActivity.class);
		assertNotNull(find("高效沟通技巧"));
		click("liveView");
		assertNotNull(find("新员工入职培训"));
		back();
		// The learning record lists the course played above.
		menu("学习记录");
		waitFor(HS_PlayingRecordActivity.class);
		assertNotNull(find("高效沟通技巧"));
		back();
		menu("我的直播课程");
		waitFor(HS_MySmallCourseActivity.class);
		assertNotNull(find("新员工入职培训"));
		// The class shows under one filter of my live courses and not under the other.
		click("hs_mycourse_radio_bm");
		assertNull(find("新员工入职培训"));
		click("hs_mycourse_radio_cj");
		assertNotNull(find("新员工入职培训"));
		back();

		click("Title_Image_right03");
		waitFor(HS_ShoppingCartActivity.class);
		assertEquals(2, count("Shopping_ListView01"));
		// Settling needs an order type first; choosing the enterprise one turns its item into an
		// order and leaves the personal item in the cart.
		click("结算");
		assertEquals("请选择结算方式", toast());
		click("99元（企业订单）");
		click("结算");
		assertEquals("提交订单成功", toast());
		assertEquals(1, count("Shopping_ListView01"));
		assertEquals("个人订单", text("HSShopping_Item_Text_Type"));
		back();
		// The new order is the unpaid enterprise one for 99; the paid filter stays empty, since
		// HsApi.saveOrder stores PayStatus 0 and nothing here pays.
		menu("我的订单");
		waitFor(HS_MyOrderListActivty.class);
		assertEquals("企业订单  待付款", text("HS_MyOrderList_Text_Type"));
		assertEquals("金额：99元", text("HS_MyOrderList_Text_Amt"));
		click("已付款");
		assertEquals(0, count("orderlist"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void accountMenuProfileAvatarTimetableAndLogout() throws Exception {
		training();
		menu("个人信息");
		waitFor(HS_InformationActivity.class);
		assertEquals("张三", text("HS_Information_Edit_Name"));
		assertEquals("zhangsan", text("HS_Information_Edit_Acc"));
		// Saved fields land in HsApi.current.profiles; reopening must show them, address and
		// introduction included.
		type("HS_Information_Edit_Name", "张三丰");
		type("HS_Information_Edit_Email", "zs@example.com");
		type("HS_Information_Edit_Add", "武汉市洪山区");
		type("HS_Information_Edit_ShuoMing", "销售讲师");
		click("HS_Information_Button_Ok");
		assertEquals("修改成功!", toast());
		assertTrue(top() instanceof HSMenuActivity);
		JSONObject profile = HsApi.current.profiles.get("1004");
		assertEquals("张三丰", profile.optString("Name"));
		assertEquals("zs@example.com", profile.optString("Email"));
		menu("个人信息");
		waitFor(HS_InformationActivity.class);
		assertEquals("张三丰", text("HS_Information_Edit_Name"));
		assertEquals("武汉市洪山区", text("HS_Information_Edit_Add"));
		assertEquals("销售讲师", text("HS_Information_Edit_ShuoMing"));
		// Choosing a photo must upload image's bytes unchanged; the server file named by HeadImage
		// is compared byte for byte.
		click("RelativeLayout00");
		click("cif_check_photo");
		assertEquals("修改成功", toast());
		assertArrayEquals(Files.readAllBytes(image.toPath()), server.file(profile.optString("HeadImage")));
		back();

		menu("我的课表");
		waitFor(HS_GetScheduleActivity.class);
		// A new named timetable starts with 0 courses.
		click("hs_getschedule_write");
		type("hs_updateschedule_nameInputEdit", "入职课表");
		click("hs_updateschedule_submit");
		assertEquals("0门课程", text("hs_getschedule_typeCout"));
		// Adding a course leads back to the menu on the course tab, where the course details' add
		// button puts the course into the timetable.
		click("添加课程");
		assertTrue(top() instanceof HSMenuActivity);
		assertEquals(HSMenuActivity.TAB_HOME02, HSMenuActivity.tabHost.getCurrentTabTag());
		tab();
		click("办公软件入门");
		waitFor(HS_CourseDetailsActivity.class);
		click("加入课表");
		assertEquals("已加入课表", toast());
		back();
		back();
		menu("我的课表");
		waitFor(HS_GetScheduleActivity.class);
		assertEquals("1门课程", text("hs_getschedule_typeCout"));
		assertEquals("办公软件入门", text("hs_getschedule_type"));
		back();

		// Opened only to check that the screen starts from the menu.
		menu("我的测评");
		waitFor(HS_MeasurementActivity.class);
		back();
		// Logging out clears remember-password; the cart icon then asks for the training login
		// again, with the account filled in.
		menu("退出");
		waitFor(HS_LoginActivity.class);
		assertFalse(PreferenceUtils.getHSUser().isRemeberPassword());
		back();
		click("Title_Image_right03");
		waitFor(HS_LoginActivity.class);
		assertEquals("zhangsan", text("Login_Edit_Name"));
		// A wrong password is refused; the right one returns to the menu and sets
		// remember-password again.
		type("Login_Edit_Psd", "654321");
		click("btn_login");
		assertEquals("账号或密码错误", toast());
		type("Login_Edit_Psd", "123456");
		click("btn_login");
		assertTrue(top() instanceof HSMenuActivity);
		assertTrue(PreferenceUtils.getHSUser().isRemeberPassword());
	}

	@Test
	public void assessmentPlacesTheUserThenListsTheTestsOfTheLevel() {
		login("zhangsan", "123456");
		click("应用");
		// With no level yet, tableRow2 opens the placement exam, id "-1".
		click("tableRow2");
		assertEquals("-1", waitFor(HS_MeasurementActivity.class).getIntent().getStringExtra("ID"));
		assertEquals("定级测评", text("HS_Measurement_Title"));
		// Two answers alone are refused until every question is answered.
		click("会后当天");
		click("倾听");
		click("HS_Measurement_Button");
		assertEquals("请答完所有题目", toast());
		// HsApi scores one point per matching answer, so 2 is the count of matches; the placement
		// exam then sets level 2, which is kept in preferences and shown as 中级.
		click("所有同事");
		click("HS_Measurement_Button");
		assertEquals("得分：2", toast());
		assertEquals("2", waitFor(HS_GetCourseTestActivity.class).getIntent().getStringExtra("LevelID"));
		assertEquals("2", PreferenceUtils.getHSUser().getExamLevelID());
		assertEquals("测评等级：中级", text("hs_getcoursetest_resultInfo"));
		// img_ceping is absent until a test of this level has a result.
		assertNull(find("img_ceping"));
		// This test scores 1, keeps the user on the list, and the list then shows img_ceping.
		click("销售进阶测评");
		waitFor(HS_MeasurementActivity.class);
		click("客户需求");
		click("HS_Measurement_Button");
		assertEquals("得分：1", toast());
		assertTrue(top() instanceof HS_GetCourseTestActivity);
		assertNotNull(find("img_ceping"));
		back();
		// With a level stored, tableRow2 goes straight to that level's test list.
		click("tableRow2");
		assertEquals("2", waitFor(HS_GetCourseTestActivity.class).getIntent().getStringExtra("LevelID"));
	}

	@Test
	public void registrationScreensSendTheCodeAndRegisterTheAccount() {
		// Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
		app.startActivity(new Intent(app, HS_PublicRegisteredActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		waitFor(HS_PublicRegisteredActivity.class);
		assertEquals("账号注册", text("Title_Text_content"));
		// HsApi takes only 1 followed by ten digits, so 12345 is refused.
		type("HS_Regist_Edit_Phone", "12345");
		click("HS_Registered_Button_yzm");
		assertEquals("手机号码格式不正确", toast());
		type("HS_Regist_Edit_Phone", "13900000009");
		click("HS_Registered_Button_yzm");
		assertEquals("短信码发送成功，请根据手机短信填写", toast());
		assertNotNull(HsApi.current.registerCodes.get("13900000009"));
		// After a send, the code button is no longer clickable.
		assertFalse(view("HS_Registered_Button_yzm").isClickable());
		type("HS_Regist_Edit_YanZhengMa", HsApi.current.registerCodes.get("13900000009"));
		type("HS_Regist_Edit_Psd", "hs1234");
		click("下一步");
		waitFor(HS_RegisteredSecondActivity.class);
		assertNotNull(find("开通新的单位"));
		assertNotNull(find("加入已有单位"));
		// Skipping the company step finishes registration; the account is HsApi's first registered
		// one, id h1, because this instance's counter starts at 0 and nothing else drew a number
		// in this test.
		click("暂不加入单位");
		assertEquals("注册成功，请登录", toast());
		assertEquals("13900000009", HsApi.current.profiles.get("h1").optString("Account"));
	}

	/** Pulling my live courses down to refresh used to leave its progress dialog up for good. */
	@Test
	public void refreshingMyLiveCoursesClosesItsProgressDialog() {
		training();
		menu("我的直播课程");
		waitFor(HS_MySmallCourseActivity.class);
		View list = ((PullDownView) view("hs_getcoursetest_listView")).getListView();
		// The refresh runs once online, then again with no active network.
		for (boolean online : new boolean[] { true, false }) {
			if (!online)
				shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			long t = SystemClock.uptimeMillis();
			// Down at y 5, move to y 600, up: a 595 px pull down the list over 200 ms.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 600, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 600, 0));
			// Online, the refresh shows the progress dialog and offline none is expected; either
			// way it must be closed once the looper has run.
			assertEquals(online, BaseActivity.isProgressShowing());
			idle();
			assertFalse(BaseActivity.isProgressShowing());
		}
	}
}
