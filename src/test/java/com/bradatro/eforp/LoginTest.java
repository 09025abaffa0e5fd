/*
 * Drives the app from a cold start through login, remembered password, logout, demo-role login,
 * server-address entry and the help screen, checking the UI and also what the test server and the
 * app's SQLite database hold afterwards. Each test either launches the app and waits for the
 * expected activity or uses the shared login helper, then types into views found by id or visible
 * text and reads the latest toast. The helpers here open the logout dialog, poll the chat server
 * until a user is online, count rows in a local table and render a QR image file. That file is
 * assigned to image before a scan button is clicked.
 */
package com.bradatro.eforp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bradatro.eforp.models.User;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.views.activity.LoginActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.WelcomeActivity;
import com.bradatro.eforp.views.activity.YYZNActivity;
import com.bradatro.eforp.views.custom.ServerURLDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Start, login, remember password and logout, trial login, server address, help. */
public class LoginTest extends AppTestBase {

	@Test
	public void startShowsSplashThenLogin() {
		// The first activity is the splash screen, and the login screen only follows it, so the
		// test waits for LoginActivity before looking for the button.
		assertTrue(launch() instanceof WelcomeActivity);
		waitFor(LoginActivity.class);
		assertNotNull(view("btn_login"));
	}

	@Test
	public void loginStoresUserFillsDatabaseAndConnectsIm() throws Exception {
		login("zhangsan", "123456");
		User u = PreferenceUtils.getUser();
		assertEquals("1004", u.getUserID());
		assertEquals("张三", u.getName());
		// The server resolves the token saved in preferences back to user 1004, which proves the
		// stored token is one the server issued for this login.
		assertEquals("1004", server.user(u.getToken()).optString("id"));
		assertEquals("1", LoginActivity.compid);
		// After login the local tables mirror the server data: one chatFriends row per server user
		// and one dept row per department.
		assertEquals(server.data.users.size(), count("chatFriends"));
		assertEquals(server.data.depts.size(), count("dept"));
		assertEquals(2, count("groupTable"));
		// The chat connection is set up asynchronously, so imOnline polls rather than checking
		// once.
		assertTrue(imOnline("1004"));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndEmptyFieldsSendNothing() {
		launch();
		waitFor(LoginActivity.class);
		type("Login_Edit_Name", "zhangsan");
		click("btn_login");
		// With the account filled in and the password empty, the password message is shown. The
		// next step empties the account to get the account message.
		assertEquals("密码不能为空", toast());
		type("Login_Edit_Name", "");
		type("Login_Edit_Psd", "123456");
		click("btn_login");
		assertEquals("账号不能为空", toast());
		// A null token shows that neither empty-field click reached the server.
		assertEquals(null, PreferenceUtils.getUser().getToken());
		type("Login_Edit_Name", "zhangsan");
		type("Login_Edit_Psd", "654321");
		click("btn_login");
		// A wrong password shows the server's message and leaves the login screen on top.
		assertEquals("用户名或密码错误", toast());
		assertTrue(top() instanceof LoginActivity);
	}

	@Test
	public void rememberedPasswordLogsInAtNextStartAndLogoutClearsIt() throws Exception {
		launch();
		waitFor(LoginActivity.class);
		type("Login_Edit_Name", "zhangsan");
		type("Login_Edit_Psd", "123456");
		click("cb_remember_password");
		click("btn_login");
		waitFor(MainActivity.class);
		// btn_exit leaves the app without logging out, so the next launch goes straight to
		// MainActivity because the password was remembered.
		menu("btn_exit");
		launch();
		waitFor(MainActivity.class);
		assertTrue(PreferenceUtils.getUser().isRemeberPassword());

		// Logging out keeps the account name in its field but unchecks remember-password and
		// clears the stored flag.
		menu("btn_logout");
		waitFor(LoginActivity.class);
		assertEquals("zhangsan", ((EditText) view("Login_Edit_Name")).getText().toString());
		assertFalse(((CheckBox) view("cb_remember_password")).isChecked());
		assertFalse(PreferenceUtils.getUser().isRemeberPassword());
		// 另一账号登录后聊天连接以新账号登录
		type("Login_Edit_Name", "lisi");
		type("Login_Edit_Psd", "123456");
		click("btn_login");
		waitFor(MainActivity.class);
		assertTrue(imOnline("1005"));
		// The server pushes a chat message addressed to user 1005. Exactly one stored chatMessage
		// row shows that the new session received it.
		server.im.send("1005", "{\"Time\":\"2024-05-06 10:00:00\",\"BusinessJson\":{\"ReceiveType\":\"user\","
				+ "\"ToID\":\"1005\",\"FormUserID\":\"1004\",\"Type\":\"0\",\"Contect\":\"你好\"}}");
		// runFor lets the socket traffic be processed, and idle then drains the main looper before
		// the table is read.
		runFor(500);
		idle();
		assertEquals(1, count("chatMessage"));
	}

	@Test
	public void trialLoginLogsInAsEachDemoRole() {
		// Each pair is the text of a demo-role button and the user id that role logs in as.
		String[][] roles = { { "zjlty", "1001" }, { "xsryty", "1002" }, { "nqryty", "1003" } };
		for (String[] role : roles) {
			launch();
			waitFor(LoginActivity.class);
			click("体验账号");
			click(role[0]);
			waitFor(MainActivity.class);
			assertEquals(role[1], PreferenceUtils.getUser().getUserID());
			// Demo login sets the TY flag and switches the API server address as well as the user.
			assertTrue(PreferenceUtils.getTY());
			assertEquals("http://demo.server.example/Demo", Config.URL_API_SERVER);
			// Exiting without logout lets the next iteration start from a fresh launch.
			menu("btn_exit");
		}
	}

	@Test
	public void serverAddressIsCheckedScannedAndKept() throws Exception {
		launch();
		LoginActivity login = waitFor(LoginActivity.class);
		// The first scan on the login screen stores the scanned address without opening the
		// dialog.
		image = qr("http://app.server.example/first");
		click("btn_scan");
		waitFor(LoginActivity.class);
		assertEquals("http://app.server.example/first", PreferenceUtils.getServerURL());

		// The dialog is opened directly rather than through a button; idle lets it lay out before
		// the scan.
		new ServerURLDialog(login).show();
		idle();
		image = qr("http://app.server.example/scanned");
		click("btn_scan");
		waitFor(LoginActivity.class);
		assertEquals("服务器验证成功", toast());
		assertEquals("http://app.server.example/scanned", PreferenceUtils.getServerURL());

		new ServerURLDialog(login).show();
		idle();
		// The dialog is prefilled with the address saved by the previous scan.
		assertEquals("http://app.server.example/scanned", ((EditText) view("et_server_url")).getText().toString());
		type("et_server_url", "http://demo.server.example/Demo");
		click("btn_ok");
		assertEquals("服务器验证成功", toast());
		// Relaunching shows that both the saved preference and the live Config value survive the
		// restart.
		back();
		launch();
		waitFor(LoginActivity.class);
		assertEquals("http://demo.server.example/Demo", PreferenceUtils.getServerURL());
		assertEquals("http://demo.server.example/Demo", Config.URL_API_SERVER);
	}

	@Test
	public void helpOpensGuideOnServerAddress() {
		launch();
		waitFor(LoginActivity.class);
		click("使用帮助");
		YYZNActivity guide = waitFor(YYZNActivity.class);
		// The help screen receives the page address in its "url" intent extra.
		assertEquals("http://app.server.example/working/Help/QuQi.htm", guide.getIntent().getStringExtra("url"));
	}

	/** 我 → 退出 → the given button of the logout dialog. */
	private void menu(String button) {
		click("我");
		click("l6");
		click(button);
	}

	private boolean imOnline(String userId) {
		// Polls for at most five seconds, advancing the app's loopers by 50 ms between checks. The
		// final check decides the result, so it returns false if the user is still offline at the
		// deadline.
		long end = System.currentTimeMillis() + 5000;
		while (!server.im.online(userId) && System.currentTimeMillis() < end)
			runFor(50);
		return server.im.online(userId);
	}

	private int count(String table) {
		// Opens the app's database file by path with a separate read-only connection, independent
		// of the app's own handle.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(Config.DATABASE_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// The table name is concatenated into the SQL, so only fixed table names from the tests
		// should be passed.
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
		// COUNT(*) always returns exactly one row, so moveToFirst always lands on it.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	private static File qr(String text) throws Exception {
		// Encodes the text into a 240×240 module matrix. Each set module becomes a black pixel and
		// every other pixel white, written to a temporary PNG.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage b = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++)
			for (int y = 0; y < 240; y++)
				b.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		File f = File.createTempFile("qrcode", ".png");
		ImageIO.write(b, "png", f);
		return f;
	}
}
