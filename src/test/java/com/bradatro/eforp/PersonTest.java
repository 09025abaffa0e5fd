/*
 * Drives the person tab and the account screens end to end through the AppTestBase helpers. Each
 * test logs in or launches the app, taps views by id or by visible text, and checks toasts and
 * screen changes. It also checks what was recorded: the local database for the chat background,
 * server.data for profiles and registrations, and PersonApi.smsCodes for the codes sent. A share
 * log file in the app's files directory and a system property named by LocationClient carry shares
 * out and positions in. The helpers at the end decode QR pictures, read the last share and set the
 * reported position for several tests.
 */
package com.bradatro.eforp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.BitmapUtils;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.views.activity.AddCompanySuccessActivity;
import com.bradatro.eforp.views.activity.AddCompnayFailureActivity;
import com.bradatro.eforp.views.activity.ForgetPsdActivity;
import com.bradatro.eforp.views.activity.HS_OpenCompanyFailureActivity;
import com.bradatro.eforp.views.activity.HS_OpenCompanySuccessActivity;
import com.bradatro.eforp.views.activity.LoginActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.MyCodeActivity;
import com.bradatro.eforp.views.activity.MyDynameicActivity;
import com.bradatro.eforp.views.activity.MyInformationActivity;
import com.bradatro.eforp.views.activity.RecommendActivity;
import com.bradatro.eforp.views.activity.RegisterOneActivity;
import com.bradatro.eforp.views.activity.RegisterThreeActivity;
import com.bradatro.eforp.views.activity.RegisterTwoActivity;
import com.bradatro.eforp.views.activity.SignInActivity;
import com.bradatro.eforp.views.activity.UpdataPassActivity;
import com.bradatro.eforp.views.activity.UpdataPsdActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import stubserver.PersonApi;

/** The person tab, profile, invite and recommend, passwords, registration, sign-in. */
public class PersonTest extends AppTestBase {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void personTabShowsUserOpensItsScreensAndKeepsChatBackground() throws Exception {
		login("zhangsan", "123456");
		// 我 is the person tab; its header must show the seeded name and account of the logged-in
		// user, id 1004.
		click("我");
		assertEquals("张三", text("userName"));
		assertEquals("zhangsan", text("userAccount"));
		// Each row pairs a clickable row id with the activity it must open; the Class<?> needs
		// asSubclass to meet waitFor's Activity bound.
		Object[][] rows = { { "myInfo", MyInformationActivity.class }, { "l1", MyDynameicActivity.class }, { "l3", MyCodeActivity.class },
				{ "l4", RecommendActivity.class }, { "l5", UpdataPsdActivity.class } };
		for (Object[] row : rows) {
			click((String) row[0]);
			waitFor(((Class<?>) row[1]).asSubclass(Activity.class));
			// Going back and waiting for MainActivity before the next click keeps every row tap on
			// the person tab, not on the screen just opened.
			back();
			waitFor(MainActivity.class);
		}
		// l2 offers the album or the camera; each choice replaces the chat background path stored
		// for user 1004 in the local database.
		click("l2");
		click("从相册中选择");
		String first = EforpApplication.dbManager.selectChatBgByUserID("1004").getIMG_CHAT_BG();
		assertTrue(new File(first).length() > 0);
		click("l2");
		click("拍一张");
		String second = EforpApplication.dbManager.selectChatBgByUserID("1004").getIMG_CHAT_BG();
		// The camera pick must store a different non-empty file, so the second choice does not
		// reuse the album picture's path.
		assertTrue(!second.equals(first) && new File(second).length() > 0);
		// image is replaced by a file whose bytes are not a picture; the album pick must then fail
		// with 操作失败 and leave the stored path at the camera picture.
		image = File.createTempFile("broken", ".png");
		Files.write(image.toPath(), "no picture".getBytes("UTF-8"));
		click("l2");
		click("从相册中选择");
		assertEquals("操作失败", toast());
		assertEquals(second, EforpApplication.dbManager.selectChatBgByUserID("1004").getIMG_CHAT_BG());
	}

	/**
	 * Walks the form's checks in order: an empty name first, then a missing work place, so each
	 * field is filled only after its error has been seen.
	 */
	@Test
	public void profileIsEditedWithLocatedAddressAndAvatarReachesPersonTab() throws Exception {
		login("zhangsan", "123456");
		click("我");
		click("myInfo");
		waitFor(MyInformationActivity.class);
		assertEquals("13800000004", text("MyInformation_Edit_Phone"));
		assertEquals("示例科技有限公司", text("MyInformation_Edit_QiYe"));
		click("编辑");
		type("MyInformation_Edit_Name", "");
		click("完成");
		assertEquals("姓名不能为空", toast());
		type("MyInformation_Edit_Name", "张三丰");
		type("MyInformation_Edit_Phone", "13900000004");
		type("MyInformation_Edit_Email", "zs@example.com");
		click("完成");
		assertEquals("工作地点不能为空", toast());
		// A GPS position (type 61) with an empty address; after the 3 s wait the GPS row must
		// still show a street address for these coordinates.
		locate("39.915119|116.403963|61|");
		click("MyInformation_Text_Add");
		idleFor(3000);
		assertEquals("北京市东城区东长安街", text("Min_Dingwei_Text_GPS"));
		click("Min_Dingwei_Relative_GPS");
		click("Min_Dingwei_Button_TiJiao");
		assertEquals("北京市东城区东长安街", text("MyInformation_Text_Add"));
		click("完成");
		assertEquals("修改个人资料成功", toast());
		// The server record of user 1004 is compared as one joined string, so a mismatch prints
		// all six fields at once; the coordinates come from the position, the address from the
		// chosen row.
		JSONObject me = server.data.user("1004");
		assertEquals("张三丰|13900000004|zs@example.com|北京市东城区东长安街|39.915119|116.403963", me.optString("name") + "|" + me.optString("phone") + "|"
				+ me.optString("email") + "|" + me.optString("workaddress") + "|" + me.optString("workaddresslat") + "|" + me.optString("workaddresslng"));

		// Tapping the header and taking a photo uploads a new avatar; its URL must be the same in
		// the saved user and the server record, and the server must hold the file.
		click("MyInformation_layout");
		click("cif_take_photo");
		waitFor(MyInformationActivity.class);
		idle();
		assertEquals("头像上传成功", toast());
		String photo = PreferenceUtils.getUser().getUserphotourl();
		assertEquals(photo, me.optString("photourl"));
		assertNotNull(server.file(photo));
		back();
		waitFor(MainActivity.class);
		idle();
		// Back on the person tab, the header must now hold a real bitmap wider than 24 px.
		Drawable head = ((ImageView) view("userHead")).getDrawable();
		assertTrue(head instanceof BitmapDrawable && ((BitmapDrawable) head).getBitmap().getWidth() > 24);
	}

	@Test
	public void inviteQrCodeIsShownSavedAndSharedAndRecommendSharesHsLink() throws Exception {
		login("zhangsan", "123456");
		click("我");
		click("l3");
		waitFor(MyCodeActivity.class);
		assertTrue(((ImageView) view("yaoqimaImg")).getDrawable() instanceof BitmapDrawable);
		// The invite QR picture is saved in the chat image cache under the user id; PURE_BARCODE
		// tells ZXing the picture holds only the code, with nothing around it.
		File saved = new File(BitmapUtils.i8CHAT_IMAGE_CACHE_PATH + "image", "1004zcyqm.jpg");
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(luminance(saved))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
		// The decoded link is the assertion message, so a link that does not match is printed; it
		// must be the registration page with a word-character p parameter.
		assertTrue(link, link.matches("http://www\\.vendor\\.example/mcs/UserReg\\.aspx\\?p=\\w+"));
		longClick("yaoqimaImg");
		assertEquals("图片保存成功", toast());
		click("shareBtn");
		click("share_item_wx");
		// Sharing through the wx item must send exactly the decoded link.
		assertEquals(link, lastShare().getString("targetUrl"));
		// Two back presses are needed to reach the person tab again before l4 is opened.
		back();
		back();
		click("l4");
		waitFor(RecommendActivity.class);
		click("shareBtn");
		click("share_item_wxpyq");
		// The recommend screen shares a company-registration link with a code parameter, not the
		// invite link.
		assertTrue(lastShare().getString("targetUrl").matches("http://www\\.vendor\\.example/training/company/registercompany\\?code=\\w+"));
	}

	@Test
	public void passwordIsChangedInSettingsAndWhenLoginAsksForIt() {
		login("zhangsan", "123456");
		click("我");
		click("l5");
		waitFor(UpdataPsdActivity.class);
		// The first try uses a wrong old password; the next two correct one field at a time, while
		// the new password field keeps 654321 throughout.
		type("Upadta_Password00", "111111");
		type("Upadta_Password01", "654321");
		type("Upadta_Password02", "654321");
		click("Upadta_Button");
		assertEquals("原密码错误,请重新输入", toast());
		type("Upadta_Password00", "123456");
		type("Upadta_Password02", "654320");
		click("Upadta_Button");
		assertEquals("两次密码不一致,请重新输入", toast());
		type("Upadta_Password02", "654321");
		click("Upadta_Button");
		waitFor(MainActivity.class);
		assertEquals("密码修改成功", toast());
		// After logging out, the old password must be refused.
		click("l6");
		click("btn_logout");
		waitFor(LoginActivity.class);
		loginFails("zhangsan", "123456");

		// This account is expected to get the forced-change screen on its first login, which asks
		// only for the new password, twice.
		type("Login_Edit_Name", "wangwu");
		type("Login_Edit_Psd", "123456");
		click("btn_login");
		waitFor(UpdataPassActivity.class);
		assertEquals("首次登录请修改密码", text("Updata_Title"));
		type("Upadta_Password01", "888888");
		type("Upadta_Password02", "888889");
		click("Upadta_Button");
		assertEquals("两次密码不一致,请重新输入", toast());
		type("Upadta_Password02", "888888");
		click("Upadta_Button");
		waitFor(LoginActivity.class);
		assertEquals("密码修改成功,请重新登录系统", toast());
		// Only the new password works now, and the first account's earlier change still holds.
		loginFails("wangwu", "123456");
		login("wangwu", "888888");
		login("zhangsan", "654321");
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		launch();
		waitFor(LoginActivity.class);
		click("btn_upPsd");
		waitFor(ForgetPsdActivity.class);
		type("HS_Regist_Edit_Phone", "13800000005");
		click("HS_Registered_Button_yzm");
		// The code the server sent is read from PersonApi.smsCodes; the next line types a
		// six-digit code that surely differs: 222222 when the real one is 111111, else 111111.
		String code = PersonApi.smsCodes.get("13800000005");
		assertNotNull(code);
		type("HS_Regist_Edit_YanZhengMa", code.equals("111111") ? "222222" : "111111");
		type("HS_Regist_Edit_Psd", "abc123");
		click("HS_Regist_Button_Ok");
		assertEquals("验证码错误", toast());
		type("HS_Regist_Edit_YanZhengMa", code);
		click("HS_Regist_Button_Ok");
		waitFor(LoginActivity.class);
		assertEquals("密码修改成功", toast());
		// The phone belongs to this account, so its old password is refused and the new one
		// accepted.
		loginFails("lisi", "123456");
		login("lisi", "abc123");
	}

	@Test
	public void registrationOpensNewCompanyOrJoinsOneAndTheAccountLogsIn() throws Exception {
		launch();
		waitFor(LoginActivity.class);
		click("go_regist_layout");
		waitFor(RegisterOneActivity.class);
		// This is the number the profile test shows as the logged-in user's phone, so asking for a
		// code offers to log in instead.
		type("edit_tel_number", "13800000004");
		click("button_yzm");
		assertTrue(view("hs_immediate_login").isShown());
		// A fresh number gets a real code; the first pass types a wrong one so that the server
		// refuses it at the final submit.
		String code = verifiedPhone("13912345678");
		type("edit_verify_code", code.equals("111111") ? "222222" : "111111");
		type("edit_psd", "reg123");
		type("edit_sure_psd", "reg123");
		click("btn_next");// the app holds no code: a wrong one is refused by the server at the end
		waitFor(RegisterTwoActivity.class);
		click("newCompany");
		waitFor(RegisterThreeActivity.class);
		type("companyNameACTV", "新星贸易有限公司");
		type("edit_name", "赵六");
		click("button_submit");
		waitFor(HS_OpenCompanyFailureActivity.class);
		// Three backs leave the failure, third and second screens for the first one, whose
		// password field keeps reg123 for the second pass.
		back();
		back();
		back();
		waitFor(RegisterOneActivity.class);
		// A number other than the one the code was sent to must not pass: the verify-code tip
		// appears and the screen stays.
		type("edit_tel_number", "13912345670");
		click("btn_next");
		assertTrue(view("text_verify_code_tip").isShown());
		type("edit_tel_number", "13912345678");
		type("edit_verify_code", code);
		type("edit_sure_psd", "reg124");
		click("btn_next");
		assertEquals("两次输入的密码不一致", toast());
		type("edit_sure_psd", "reg123");
		click("btn_next");
		waitFor(RegisterTwoActivity.class);
		click("newCompany");
		waitFor(RegisterThreeActivity.class);
		// Typing part of a name must offer the seeded company as the first suggestion.
		type("companyNameACTV", "示例");
		assertEquals("示例科技有限公司", ((AutoCompleteTextView) view("companyNameACTV")).getAdapter().getItem(0));
		type("companyNameACTV", "新星贸易有限公司");
		type("edit_name", "赵六");
		click("button_submit");
		waitFor(HS_OpenCompanySuccessActivity.class);
		// The opened company gets identification 100001 and a barcode picture, and its invite
		// share carries the registration link.
		assertEquals("单位标识 : 100001", text("text_units_identification"));
		assertTrue(((ImageView) view("image_bar_code")).getDrawable() instanceof BitmapDrawable);
		click("button_invite_colleague");
		click("share_item_wx");
		assertTrue(lastShare().getString("targetUrl").matches("http://www\\.vendor\\.example/mcs/UserReg\\.aspx\\?p=\\w+"));
		back();
		click("button_enter_system");
		waitFor(LoginActivity.class);
		login("13912345678", "reg123");
		// The account that opened the company is recorded as its admin.
		assertEquals("True", server.data.userByAccount("13912345678").optString("isadmin"));

		// Second pass: a new account joins an existing company instead.
		launch();
		waitFor(LoginActivity.class);
		click("go_regist_layout");
		waitFor(RegisterOneActivity.class);
		code = verifiedPhone("13912345679");
		type("edit_verify_code", code);
		type("edit_psd", "join123");
		type("edit_sure_psd", "join123");
		click("btn_next");
		waitFor(RegisterTwoActivity.class);
		click("addCompany");
		waitFor(RegisterThreeActivity.class);
		// An unknown identification leads to the failure screen; trying again returns to the form.
		type("edit_units_identification", "999999");
		type("edit_name", "孙七");
		click("button_submit");
		waitFor(AddCompnayFailureActivity.class);
		click("button_try_add_again");
		waitFor(RegisterThreeActivity.class);
		// image now holds a QR picture made by PersonApi.qr for identification 1; scanning is
		// expected to put that into the field.
		image = File.createTempFile("company", ".png");
		Files.write(image.toPath(), PersonApi.qr("1"));
		click("text_barcode_scan");
		waitFor(RegisterThreeActivity.class);
		assertEquals("1", text("edit_units_identification"));
		click("button_submit");
		waitFor(AddCompanySuccessActivity.class);
		click("button_enter_system");
		waitFor(LoginActivity.class);
		login("13912345679", "join123");
		// The joined account is stored under company 1.
		assertEquals("1", server.data.userByAccount("13912345679").optString("compid"));
	}

	@Test
	public void signInSendsTheCurrentPlaceAndShowsTodaysRecord() {
		login("zhangsan", "123456");
		// A network position (type 161) that carries its address; the mobile row of the location
		// screen shows it.
		locate("30.55|114.31|161|湖北省武汉市洪山区珞喻路");
		// SignInActivity is started directly from the top activity, with no menu step.
		top().startActivity(new Intent(top(), SignInActivity.class));
		waitFor(SignInActivity.class);
		click("swsbqd_image_shanghudao");
		idleFor(3000);
		assertEquals("湖北省武汉市洪山区珞喻路", text("Min_Dingwei_Text_Mobile"));
		// Submitting before a row is chosen is refused.
		click("Min_Dingwei_Button_TiJiao");
		assertEquals("请先选择签到地址", toast());
		click("Min_Dingwei_Relative_Mobile");
		click("Min_Dingwei_Button_TiJiao");
		assertEquals("签到成功", toast());
		assertEquals("湖北省武汉市洪山区珞喻路", text("Qd_Text_SWDD"));
		// A second sign-in in the same period is refused.
		click("swsbqd_image_shanghudao");
		assertEquals("该时段已签到", toast());
		back();
		// Reopening reloads today's record: an HH:mm time and the place for the signed slot, while
		// the other address field stays empty.
		top().startActivity(new Intent(top(), SignInActivity.class));
		waitFor(SignInActivity.class);
		assertTrue(text("Qd_Text_SWDS").matches("\\d\\d:\\d\\d"));
		assertEquals("湖北省武汉市洪山区珞喻路", text("Qd_Text_SWDD"));
		assertEquals("", text("Qd_Text_XWDD"));
	}

	@Test
	public void gpsPlaceWithoutAddressCannotBeChosen() {
		login("zhangsan", "123456");
		click("我");
		click("myInfo");
		waitFor(MyInformationActivity.class);
		click("编辑");
		// A GPS position whose address is empty: its row cannot be chosen, and submit keeps
		// refusing.
		locate("10.0|10.0|61|");
		click("MyInformation_Text_Add");
		idleFor(3000);
		click("Min_Dingwei_Relative_GPS");
		assertEquals("地址无效无法选择", toast());
		click("Min_Dingwei_Button_TiJiao");
		assertEquals("请先选择签到地址", toast());
	}

	/**
	 * Requests a code for phone and expects the next button to show; returns the code PersonApi
	 * recorded for that phone, or null if none was sent.
	 */
	private String verifiedPhone(String phone) {
		type("edit_tel_number", phone);
		click("button_yzm");
		assertTrue(view("btn_next").isShown());
		return PersonApi.smsCodes.get(phone);
	}

	/**
	 * Expects the wrong-credentials toast and leaves the login screen in place for the next
	 * attempt.
	 */
	private void loginFails(String account, String password) {
		type("Login_Edit_Name", account);
		type("Login_Edit_Psd", password);
		click("btn_login");
		assertEquals("用户名或密码错误", toast());
	}

	/** The last share handed to the Umeng stand-in. */
	private JSONObject lastShare() throws Exception {
		// Each line of the share log is one JSON share, and the last line is taken as the latest;
		// an empty file makes get(-1) throw.
		List<String> lines = Files.readAllLines(new File(app.getFilesDir(), "umeng_share.txt").toPath());
		return new JSONObject(lines.get(lines.size() - 1));
	}

	private static LuminanceSource luminance(File image) {
		// A file that does not decode gives a null bitmap and an exception on the next line.
		Bitmap b = BitmapFactory.decodeFile(image.getPath());
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		// Copies the ARGB pixels row by row (stride = width) into one array, the form
		// RGBLuminanceSource takes.
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
	}

	/** The place the Baidu location stand-in reports: "lat|lng|locType|address". */
	private static void locate(String fix) {
		System.setProperty(LocationClient.FIX_PROPERTY, fix);
	}

	/**
	 * Throws ClassCastException when the id is not a TextView.
	 */
	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}
}
